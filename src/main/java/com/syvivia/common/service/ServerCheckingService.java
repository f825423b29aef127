/*
 * Declares an empty service class with no fields or methods.
 */
package com.syvivia.common.service;

public class ServerCheckingService {
}
