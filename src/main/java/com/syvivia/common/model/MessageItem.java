/*
 * Model class that declares no fields or methods.
 */
package com.syvivia.common.model;

public class MessageItem {
}
