/*
 * Callbacks for connection success, connection failure, and closing after connecting.
 */
package com.garvozo.dnp3.master;

public interface Dnp3MasterConnectionListener {

    void onConnect();

    void onConnectError(Throwable throwable);

    void onClosedWhileConnected();

}
