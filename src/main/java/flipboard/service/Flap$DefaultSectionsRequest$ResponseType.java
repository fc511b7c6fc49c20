/*
 * Captures the full generic reply type of a default-sections request, a map from string to lists
 * of DefaultSectionInfo, so the JSON reader keeps the type arguments that a plain Class would lose
 * to erasure.
 */
package flipboard.service;

import flipboard.json.TypeDescriptor;
import flipboard.model.DefaultSectionInfo;

import java.util.ArrayList;
import java.util.Map;

// Describes the generic response type for JSON deserialization.
class Flap$DefaultSectionsRequest$ResponseType extends TypeDescriptor<Map<String, ArrayList<DefaultSectionInfo>>> {
    final Flap$DefaultSectionsRequest request;

    Flap$DefaultSectionsRequest$ResponseType(Flap$DefaultSectionsRequest request) {
        this.request = request;
    }
}
