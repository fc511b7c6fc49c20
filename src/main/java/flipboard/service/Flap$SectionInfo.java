/*
 * Pairs a section with the update observers and arguments for one update of it, plus a
 * last-updated time. The constructor drops null observers and records whether the section was
 * followed at that moment; toString gives the section's remote id.
 */
package flipboard.service;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class Flap$SectionInfo {
   final Section section;
   final boolean isFollowed;
   final List<Flap$UpdateObserver> observers;
   final String sectionKey;
   final Bundle args;
   /**
    * Not set by the constructor, so it starts at 0.
    */
   long lastUpdated;

   Flap$SectionInfo(Section section, String sectionKey, Bundle args, Flap$UpdateObserver... observers) {
      this.section = section;
      this.sectionKey = sectionKey;
      this.observers = new ArrayList<>();

      for(int i = 0; i < observers.length; ++i) {
         Flap$UpdateObserver observer = observers[i];
         if(observer != null) {
            this.observers.add(observer);
         }
      }

      this.args = args;
      this.isFollowed = section.isFollowing();
   }

   @Override
   public String toString() {
      return this.section.tocSection.remoteid;
   }
}
