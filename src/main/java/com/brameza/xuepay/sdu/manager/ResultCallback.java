/*
 * Callback that carries one result: its type, a code and the data.
 */
package com.brameza.xuepay.sdu.manager;

/**
 * Result of a manager's request or event: its type, a result code (0 is success) and its data.
 */
public interface ResultCallback {
    void onResult(int type, int code, Object data);
}
