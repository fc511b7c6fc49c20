/*
 * Runs one section search against the sectionSearch endpoint and passes its outcome to a search
 * observer. The caller fills searchType, query and observer, plus seeMoreKey and page for MORE,
 * before perform runs. The search type picks both the query parameters and how the body is read:
 * as a single stream of categories for MEDIUM2 and MORE, or as a sequence of individual items
 * otherwise. perform clears the observer when it ends, so each request object reports to one
 * observer once.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.SearchResultStream;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Flap$SearchRequest extends Flap$FlapRequest {
   /**
    * Picks the URL parameters and the response shape; any value other than MEDIUM, MEDIUM2 or
    * MORE, such as FULL, sends only the query.
    */
   Flap$SearchType searchType;
   Flap$SearchObserver observer;
   String query;
   /**
    * Sent as see_more only for MORE, naming the category to page through.
    */
   String seeMoreKey;
   /**
    * Not sent in the URL; only handed back unchanged in onCategoryPage.
    */
   int page;
   /**
    * Not changed here; echoed to every observer callback except onItemFound.
    */
   long requestTime;
   final Flap flap;

   Flap$SearchRequest(Flap flap, User user) {
      super(flap, user);
      this.flap = flap;
   }

   @Override
   protected final void perform() {
      // non-zero when the response is a single category stream instead of a list of items
      int responseStream;
      String buildUrl;
      // Example: MEDIUM2 with query "cats" sends q=cats, categories=medium2 and nostream=true and
      // reads one category stream, while MEDIUM sends categories=medium and still reads items one
      // by one.
      if(this.searchType == Flap$SearchType.MEDIUM) {
         buildUrl = this.flap.buildUrl("/v1/social/sectionSearch", this.user, new Object[]{"q", this.query, "categories", "medium"});
         responseStream = 0;
      } else if(this.searchType == Flap$SearchType.MEDIUM2) {
         buildUrl = this.flap.buildUrl("/v1/social/sectionSearch", this.user, new Object[]{"q", this.query, "categories", "medium2", "nostream", "true"});
         responseStream = 1;
      } else if(this.searchType == Flap$SearchType.MORE) {
         buildUrl = this.flap.buildUrl("/v1/social/sectionSearch", this.user, new Object[]{"q", this.query, "categories", "medium2", "nostream", "true", "see_more", this.seeMoreKey});
         responseStream = 1;
      } else {
         responseStream = 0;
         buildUrl = this.flap.buildUrl("/v1/social/sectionSearch", this.user, new Object[]{"q", this.query});
      }

      Object[] logArgs = new Object[]{buildUrl};

      try {
         Request request = NetworkManager.sharedInstance.newRequestBuilder().url(buildUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
         Response response = Flap.performRequest(request);
         // Any status other than 200 fails the search; the body is closed because it will not be
         // read, and onSearchStarted is not called.
         if(response.code() != 200) {
            response.body().close();
            this.observer.onSearchFailed(new IOException("Unexpected response from flap: " + response.message()), this.query, this.requestTime);
         } else {
            if(responseStream != 0) {
               InputStream in = NetworkManager.sharedInstance.openResponseStream(response);
               SearchResultStream searchResult = JsonSerializationWrapper.readValueFromStream(in, SearchResultStream.class);
               // A body that does not parse as a category stream fails the search and returns
               // before onSearchStarted.
               if(searchResult == null) {
                  this.observer.onSearchFailed(new IOException("Error parsing response"), this.query, this.requestTime);
                  return;
               }

               List<SearchResultCategory> categories = searchResult.stream;
               // responseStream is non-zero only for MEDIUM2 and MORE, so one of these two
               // callbacks always runs: the whole category list for MEDIUM2, or one page of it for
               // MORE.
               if(this.searchType == Flap$SearchType.MEDIUM2) {
                  int resultCount = categories.size();
                  (new StringBuilder()).append("search category results size: ").append(resultCount);
                  this.observer.onCategoriesFound(this.query, categories, this.requestTime);
               } else if(this.searchType == Flap$SearchType.MORE) {
                  this.observer.onCategoryPage(this.query, categories, this.page, this.requestTime);
               }
            } else {
               InputStream in = NetworkManager.sharedInstance.openResponseStream(response);
               JsonIterator iterator = JsonSerializationWrapper.iterateStream(in, SearchResultItem.class);

               try {
                  // Each item goes to the observer as soon as it is parsed, before the rest of the
                  // body is read.
                  while(iterator.hasNext()) {
                     SearchResultItem item = (SearchResultItem)iterator.next();

                     // A throwing observer is logged and skipped, so the remaining items are still
                     // delivered.
                     try {
                        this.observer.onItemFound(this.query, item);
                     } catch (Throwable e) {
                        Log.mainLog.warn("error in flap notify: %3E", e);
                     }
                  }
               } finally {
                  // Closes the iterator even when parsing throws, so the response stream is
                  // released before the IOException reaches the outer handler.
                  iterator.close();
               }
            }

            // Reached only on success, after every item or category callback has run.
            this.observer.onSearchStarted(this.query, this.requestTime);
            return;
         }
      } catch (IOException e) {
         // Network and parse errors met while streaming also end up here, possibly after some
         // items were already delivered.
         this.observer.onSearchFailed(e, this.query, this.requestTime);
         return;
      } finally {
         // Runs on every exit, the early returns included, so the observer is not kept once the
         // request has ended.
         this.observer = null;
      }

   }
}
