/*
 * Adds the obtained id and the validation callback's status code and body to a ResultMessage.
 */
package com.galratix.unity.olgid;

@SuppressWarnings({"UnusedDeclaration", "MismatchedReadAndWriteOfArray"})
class GetOlgIdResultMessage extends ResultMessage {
    public String olgId;
    public int callbackStatusCode;
    public String callbackResponseBody;
}
