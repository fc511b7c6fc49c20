package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * The content guide (contentGuide.json): its folders of sections and the editions it comes in.
 */
public class ConfigContentGuide extends JsonSerializable {
    public List<ConfigFolder> sections;
    public List<ConfigEdition> editions;
}
