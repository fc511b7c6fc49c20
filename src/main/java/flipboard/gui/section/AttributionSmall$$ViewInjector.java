/*
 * Links AttributionSmall's three view fields to the children found by ID in its inflated layout.
 * It also clears those references again on reset, and the fields can only be read after inject has
 * run.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class AttributionSmall$$ViewInjector implements butterknife.ButterKnife.Injector<AttributionSmall> {
	
	/**
	 * Each lookup fails if the ID is absent, and the quoted field description names what was
	 * missing. Each result is cast to the type of the field it fills.
	 */
	public void inject(ButterKnife.Finder finder, AttributionSmall target, Object source) {
		
        View view;
        view = finder.findRequiredView(source, R.id.follow_metadata_root_title, "field 'titleTextView'");
        target.titleTextView = (FLTextView) view;
        
        view = finder.findRequiredView(source, R.id.follow_metadata_root_service_icon, "field 'serviceIconImageView'");
        target.serviceIconImageView = (FLImageView) view;
        
        view = finder.findRequiredView(source, R.id.flip_button, "field 'flipButton'");
        target.flipButton = (FLCameleonImageView) view;
        
	}
	

	/**
	 * Drops every view reference, so the target no longer holds the inflated children.
	 */
	public void reset(AttributionSmall target) {
		
		target.titleTextView = null;
		target.serviceIconImageView = null;
		target.flipButton = null;
		
	}

}
