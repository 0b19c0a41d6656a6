package com.talvemex.fqgamesdk.result;

/**
 * The answer of an SDK call: onSuccess with its value, or onFail with the reason.
 */
public interface IResult<T> {
    void onSuccess(T t);

    void onFail(String msg);
}
