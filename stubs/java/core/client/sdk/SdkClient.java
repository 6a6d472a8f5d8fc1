// Stand-in for the unknown core.client.sdk SDK: initialize() only marks it initialized.
package core.client.sdk;

public class SdkClient {
    private static SdkClient instance;

    private boolean initialized;

    private SdkClient() {
    }

    public static synchronized SdkClient getInstance() {
        if (instance == null) {
            instance = new SdkClient();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        initialized = true;
    }
}
