package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * The sections offered and preselected at first launch (asset firstLaunchSections.json).
 */
public class ConfigFirstLaunch extends JsonSerializable {
    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> TopicPickerDefaultSections;
    public List<FirstRunSection> SectionsToChooseFrom;
}
