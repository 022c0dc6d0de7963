/*
 * Stand-in for com.parse.ParseException (Parse Android SDK; see ParsePush): a failed Parse call.
 * The stand-in never fails, so nothing creates one.
 */
package com.parse;

public class ParseException extends Exception {
}
