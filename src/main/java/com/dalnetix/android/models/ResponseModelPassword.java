package com.dalnetix.android.models;

/**
 * Answer of User/ResetPassword; status and message only.
 */
public class ResponseModelPassword extends ResponseModel {
}
