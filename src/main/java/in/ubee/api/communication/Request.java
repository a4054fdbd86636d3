package in.ubee.api.communication;

import in.ubee.private_.HttpOperation;

/**
 * Used as a container for identifying and cancelling requests
 *
 */
public final class Request {
    private HttpOperation request;

    private Request(HttpOperation request){
        this.request = request;
    }
    
    /**
     * 
     * @param request the request to be contained in this wrapper object
     * @return a request which contains a wrapper object for the Http Request
     */
    public static Request get(HttpOperation request){
        return new Request(request);
    }
    
    /**
     * Cancels this request.
     */
    public void cancel(){
        // A wrapper built around a null operation makes cancel a no-op.
        if(request != null){
            request.cancel();
        }
    }
    
    /**
     * @return TRUE if this request is canceled. FALSE otherwise
     */
    public boolean isCanceled() {
        return request != null && request.isCanceled();
    }
    
    /**
     * 
     * @return TRUE if this request is no longer running, FALSE otherwise
     */
    public boolean isTerminated() {
        // Terminated is just the negation of isRunning on the wrapped operation; a wrapper around
        // no operation has nothing running.
        return request == null || !request.isRunning();
    }
}
