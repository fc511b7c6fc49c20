package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * The envelope of the content server's replies: whether the call succeeded, its error, and its result.
 */
public class FlapObjectResult<T> extends JsonSerializable {
    public boolean success;
    public int errorcode;
    public String errormessage;
    public String displaymessage;
    public T result;
}
