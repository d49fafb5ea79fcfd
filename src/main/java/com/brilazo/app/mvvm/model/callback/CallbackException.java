package com.brilazo.app.mvvm.model.callback;

/**
 * A callback wrapper for sending Errors to CallbackInterface
 * onException(CallbackException e);
 * See CallbackErrors Enum for List of Errors.
 */
public class CallbackException {
    /**
     * Negative codes arise on the client. Zero and up mirror the server's "error_code" values, so
     * each code must stay unique.
     */
    public enum CallbackErrors {
        /* Exceptional Behaviors */
        INVALID_AUTHENTICATION(-3),
        INVALID_JSON(-2),
        INTERNAL_ERROR(-1),

        /* JSON Error Codes */
        NO_ERROR(0),
        UNKNOWN_ERROR(1),
        NO_DB_RECORDS_FOUND(2),
        INPUT_INVALID(3),
        LIMIT_EXCEEDED(4),
        UNAUTHORIZED(5);

        public final int errorCode;
        CallbackErrors(int errorCode){
            this.errorCode = errorCode;
        }

        /**
         * Scans all values in order. A code with no match, such as 99, yields INTERNAL_ERROR
         * rather than null.
         */
        public static CallbackErrors getErrorByCode(int errorCode){
            for(CallbackErrors error: CallbackErrors.values()) {
                if(error.errorCode == errorCode)
                    return error;
            }
            return CallbackErrors.INTERNAL_ERROR; //Default Fallback Value
        }
    }

    public CallbackErrors mError;

    /**
     * Constructor for CallbackException.
     * @param error error type that occurred.
     */
    public CallbackException(CallbackErrors error){
        mError = error;
    }

    /**
     *  getError method returns the error that this {@link CallbackException} was initialized with.
     * @return a CallbackError.
     */
    public CallbackErrors getError(){
        return mError;
    }
}
