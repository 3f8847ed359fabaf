/*
 * Names each server request RestDataModel can issue; a value travels as a serializable intent
 * extra and keys the pending-listener map, so at most one listener waits per operation.
 */
package com.obdelor.eurodermexcellence.datamodel;

public enum DownloadOperation {

    POST_LOGIN,
    POST_FORGOT_PASSWORD,
    GET_USER,
    GET_PROGRAMS,
    GET_SPEAKERS,
    GET_ATTENDEES,
    POST_USER_PUBLIC,
    GET_CONGRESS,
    GET_CHECK_EVALUATIONS_LIST,
    POST_CONFIRM_ATTENDANCE_CONGRESS,
    GET_HAS_EVALUATED_FORM,
    GET_CERTIFICATION,
    PUT_PROFILE_IMAGE,
    DELETE_PROFILE_IMAGE,
    POST_PUSH_NOTIFICATION,
    GET_PROGRAM_SESSION,
    POST_NOTE,
    GET_NOTES,
    POST_DELETE_NOTES,
    GET_ACTIVE_POLL,

}
