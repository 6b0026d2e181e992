package ru.pelraro.mrgservice;

/**
 * The queue of the service's requests to its server.
 */
public final class MRGSTransferManager {

    /**
     * Gets the server's replies to the requests of the actions it is registered for.
     */
    public interface MRGSTransferManagerDelegate {
        void uploadFailed(MRGSMap response, String error, MRGSMap request);

        void uploadFinished(String body, MRGSMap request);
    }

    private MRGSTransferManager() {
    }

    /**
     * Queues a request: a map of "GET" (with the action), "POST" and "SENDING_PARAMS".
     */
    public static void addToSendingBuffer(MRGSMap request) {
        TransferManager.addToSendingBuffer(request);
    }

    public static void addToSendingBuffer(MRGSRequest request) {
        TransferManager.addToSendingBuffer(request.build());
    }
}
