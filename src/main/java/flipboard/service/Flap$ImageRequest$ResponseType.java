/*
 * Names the nested generic reply type of an image request, a FlapObjectResult holding images keyed
 * by string, so the JSON reader keeps type arguments that erasure would drop from a plain Class.
 */
package flipboard.service;

import flipboard.json.TypeDescriptor;
import flipboard.model.FlapObjectResult;
import flipboard.model.Image;

import java.util.Map;

// Describes the generic response type for JSON deserialization.
class Flap$ImageRequest$ResponseType extends TypeDescriptor<FlapObjectResult<Map<String, Image>>> {
    final Flap$ImageRequest request;

    Flap$ImageRequest$ResponseType(Flap$ImageRequest request) {
        this.request = request;
    }
}
