/*
 * Plain holder that groups the first-run activity with a set of sections, a first-launch
 * configuration and a TOCBuilder observer. The constructor stores each argument as given, and the
 * non-final fields can be replaced later.
 */
package flipboard.activities;

import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.util.TOCBuilder;

import java.util.Set;

class FirstRunActivity$DataHolder {
    final FirstRunActivity activity;
    ConfigFirstLaunch config;
    TOCBuilder.TOCBuilderObserver observer;
    Set<FirstRunSection> sections;

    public FirstRunActivity$DataHolder(FirstRunActivity firstRunActivity, Set set, ConfigFirstLaunch configFirstLaunch, TOCBuilder.TOCBuilderObserver tOCBuilderObserver) {
        this.activity = firstRunActivity;
        this.sections = set;
        this.config = configFirstLaunch;
        this.observer = tOCBuilderObserver;
    }
}
