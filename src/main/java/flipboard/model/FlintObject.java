/*
 * JSON-mapped response carrying a success flag, a code, an error message, a time and an optional
 * Ad.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class FlintObject extends JsonSerializable {

    public boolean success;
    public int code;
    public Ad ad;
    public String errormessage;
    public long time;
}
