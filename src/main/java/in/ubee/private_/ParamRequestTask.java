/*
 * A request task whose parseResponse always reads the answer body as a JSON object through
 * ResponseParsers.JsonParser; subclasses only build the request.
 */
package in.ubee.private_;

import in.ubee.resources.exception.ErrorHandlerChain;

import org.json.JSONObject;

/**
 * A request whose answer is handed on as the JSON object.
 */
public abstract class ParamRequestTask extends ResponseRequestTask<JSONObject> {

    public ParamRequestTask(ErrorHandlerChain errorHandlers) {
        super(errorHandlers);
    }

    @Override
    public JSONObject parseResponse(byte[] data) throws Throwable {
        return ResponseParsers.JsonParser.parse(data);
    }
}
