/*
 * Runs a background loop that polls a DeviceTokenManager's integer state every 100 ms and acts on
 * two values. State 8 reads the stored device reference token file and reports either the token or
 * a failure to the PayPal singleton. State 12 asks the manager to request a token. Each handled
 * state is reset to -1 before acting so that it is handled once, and the loop has no exit
 * condition.
 */
package com.paypal.android.token;

import com.paypal.android.MECL.PayPal;

import java.io.FileInputStream;

final class TokenLoaderThread extends Thread {
    /**
	 * {@link DeviceTokenManager} whose state this thread polls.
	 */
    private DeviceTokenManager manager;

    TokenLoaderThread(DeviceTokenManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Polls the manager's state every 100 ms and handles pending requests.
        while (true) {
            switch (this.manager.state) {
                case 8:
                    // Reset first so the next poll does not repeat this request.
                    this.manager.state = -1;
                    if (this.manager.hasDeviceToken()) {
                        try {
                            FileInputStream fileInputStream = PayPal.getInstance().getParentContext().openFileInput("DeviceReferenceToken");
                            // The buffer is sized by available() and filled by one read call, then
                            // decoded with the platform default charset.
                            byte[] file = new byte[fileInputStream.available()];
                            fileInputStream.read(file);
                            fileInputStream.close();
                            String deviceToken = new String(file);
                            PayPal.getInstance().receivedDeviceReferenceToken(deviceToken);
                            break;
                        } catch (Throwable th) {
                            // Any error while opening or reading the file is reported as a fetch
                            // failure.
                            PayPal.getInstance().couldNotFetchDeviceReferenceToken();
                            th.printStackTrace();
                            break;
                        }
                    }
                    // Reached only when the manager reports no device token.
                    PayPal.getInstance().couldNotFetchDeviceReferenceToken();
                    break;
                case 12:
                    this.manager.state = -1;
                    this.manager.requestDeviceToken();
                    break;
            }
            // An interrupt is printed and ignored, so polling continues.
            try {
                sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
