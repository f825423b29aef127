/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalroria.app.service;

public class VerificationCodeService  {
}
