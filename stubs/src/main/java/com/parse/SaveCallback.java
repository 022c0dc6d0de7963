/*
 * Stand-in for com.parse.SaveCallback (Parse Android SDK; see ParsePush): told when a save ended,
 * with the error or null.
 */
package com.parse;

public interface SaveCallback {

    void done(ParseException e);
}
