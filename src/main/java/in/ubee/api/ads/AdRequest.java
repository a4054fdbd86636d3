package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.Jsonable;
import in.ubee.models.util.JsonCollections;
import in.ubee.private_.EmptyCheck;
import in.ubee.private_.LocaleCodec;
import in.ubee.private_.LogTags;
import in.ubee.private_.PrefsEditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder-style request whose add and set methods return this for chaining. Every field may be
 * null, and the getters hand back the stored object itself.
 */
public final class AdRequest implements Jsonable {
	
	private static final long serialVersionUID = 6305817313828502790L;
	/**
	 * Key under which the saved default request is kept as a JSON string.
	 */
	private static final String PREF_KEY = "ad_request";
	private static final String TAG = LogTags.tagOf(AdRequest.class);
    private List<Category> mCategories;
    private Set<String> mKeywords;
    private String mQuery;
    private Locale mLocale;
    private UserProfile mUserProfile;
    private String mRequestAgent;
    private String mTestHtml;
    
    private static SharedPreferences getPrefs(Context context) {
    	// One private preferences file holds the single saved default, and saving again overwrites
    	// it.
    	return context.getSharedPreferences("in.ubee.api.ad_request", Context.MODE_PRIVATE);
    }
  
    @Deprecated
    @SuppressLint("CommitPrefEdits")
    public static void clearDefaultRequest(Context context) {
    	SharedPreferences.Editor mEditor = getPrefs(context).edit();
    	mEditor.remove(PREF_KEY);
    	PrefsEditor.apply(mEditor);
    }
    
    @Deprecated
    public static AdRequest defaultRequest(Context context) {
    	// Always returns a non-null request, which is empty when nothing was saved or loading
    	// failed.
    	AdRequest mAdRequest = new AdRequest();
    	mAdRequest.loadDefaultRequest(context);
    	return mAdRequest;
    }
    
    @Deprecated
    private void loadDefaultRequest(Context context) {
    	SharedPreferences mPrefs = getPrefs(context);
    	// Without a stored value the request stays empty.
    	if(mPrefs.contains(PREF_KEY)) {
    		try {
				// If the stored string fails to parse, fields set before the failure keep their
				// values and the rest stay null. No error reaches the caller.
				String mRequestString = mPrefs.getString(PREF_KEY, "");
				JSONObject mRequestJson = new JSONObject(mRequestString);
				parseFromJSON(mRequestJson);
			} catch (InvalidMappingException e) {
			} catch(JSONException e) {
				
			}
    	}
    }
    
    public AdRequest() {
    }
    
    /**
     * Adds a category value to the current list of categories
     * 
     * @param category The category to add
     * @return The current request object
     */
    public AdRequest addCategory(Category category) {
        // The list is created lazily. Nulls and duplicates are added as given, and a list passed
        // to setCategories is appended to in place.
        if(mCategories == null) {
            mCategories = new ArrayList<Category>();
        }
        this.mCategories.add(category);
        return this;
    }
    
    /**
     * Adds a keyword to the current set of keywords
     * 
     * @param keyword The keyword to be added
     * @return The current request object
     */
    public AdRequest addKeyword(String keyword) {
        // Null and empty keywords are dropped, and the set also drops repeats.
        if(TextUtils.isEmpty(keyword)) {
            return this;
        }
        // If setKeywords supplied a set, the keyword is added to the caller's set.
        if(mKeywords == null) {
            mKeywords = new HashSet<String>();
        }
        this.mKeywords.add(keyword);
        return this;
    }
    
    /**
     * Compares categories, keywords, query, locale, profile and test HTML, treating two nulls as
     * equal. The request agent plays no part. Keep this in step with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null) {
            return false;
        }
        if(!(o instanceof AdRequest)) {
            return false;
        }
        AdRequest other = (AdRequest) o;
        
        if(mCategories == null) {
            if(other.mCategories != null) {
                return false;
            }
        } else if(!mCategories.equals(other.mCategories)) {
            return false;
        }
        
        if(mKeywords == null) {
            if(other.mKeywords != null) {
                return false;
            }
        } else if(!mKeywords.equals(other.mKeywords)) {
            return false;
        }
        
        if(mQuery == null) {
            if(other.mQuery != null) {
                return false;
            }
        } else if(!mQuery.equals(other.mQuery)) {
            return false;
        }
        
        if(mLocale == null) {
            if(other.mLocale != null) {
                return false;
            }
        } else if(!mLocale.equals(other.mLocale)) {
            return false;
        }
        
        if(mUserProfile == null) {
            if(other.mUserProfile != null) {
                return false;
            }
        } else if(!mUserProfile.equals(other.mUserProfile)) {
            return false;
        }
        
        if(mTestHtml == null) {
            if(other.mTestHtml != null) {
                return false;
            }
        } else if(!mTestHtml.equals(other.mTestHtml)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Used to get the current list of categories associated with this Ad request,
     * this is generally set by {@link AdRequest#setCategories(List)} method
     * 
     * @return The list of categories associated with this request
     */
    public List<Category> getCategories() {
        return this.mCategories;
    }
    
    /**
     * Used to get the current list of Keywords associated with this request.
     * This can generally be set using {@link AdRequest#setKeywords(Set)}
     * 
     * @return The set of keywords currently associated with a request
     */
    public Set<String> getKeywords() {
        return this.mKeywords;
    }
    
    /**
     * Used to get the Locale of the Ad Request
     */
    public Locale getLocale() {
        return this.mLocale;
    }
    
    /**
     * Used to get the current query string thats associated with the Ad request
     * 
     * @return The current query string for a Ad request
     */
    public String getQuery() {
        return this.mQuery;
    }
    
    /**
     * Used to get The request agent of this AdRequest
     */
    public String getRequestAgent() {
        return this.mRequestAgent;
    }
    
    public String getTestHtml() {
        return this.mTestHtml;
    }

    /**
     * Used to get the current userprofile thats associated with this Ad request
     * 
     * @return User profile associated with this request
     */
    public UserProfile getUserProfile() {
        return this.mUserProfile;
    }
    
    /**
     * Hashes the same six fields as equals, with null counting as 0, so equal requests hash
     * equally.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCategories == null) ? 0 : mCategories.hashCode());
        result = prime * result + ((mKeywords == null) ? 0 : mKeywords.hashCode());
        result = prime * result + ((mQuery == null) ? 0 : mQuery.hashCode());
        result = prime * result + ((mLocale == null) ? 0 : mLocale.hashCode());
        result = prime * result + ((mUserProfile == null) ? 0 : mUserProfile.hashCode());
        result = prime * result + ((mTestHtml == null) ? 0 : mTestHtml.hashCode());
        return result;
    }
    
    /**
     * Only keys present in the JSON overwrite fields. Absent keys leave the current values, so
     * parsing into a used request merges rather than replaces.
     */
    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException {
        try {
            if(json.has("user_profile")) {
                mUserProfile = new UserProfile();
                mUserProfile.parseFromJSON(json.getJSONObject("user_profile"));
            }
            if(json.has("keywords")) {
                mKeywords = new HashSet<String>();
                JsonCollections.fillSet(json.getJSONArray("keywords"), mKeywords);
            }
            if(json.has("query")) {
                mQuery = json.getString("query");
            }
            if(json.has("req_agent")) {
                mRequestAgent = json.getString("req_agent");
            }
            if(json.has("categories")) {
                mCategories = new ArrayList<Category>();
                this.mCategories = Category.parseListFromJSONArray(json.getJSONArray("categories"));
            }
            if(json.has("thtml")) {
                mTestHtml = json.getString("thtml");
            }
            // Locale parse failures get their own message instead of the generic one below.
            if(json.has("locale")) {
            	try {
            		mLocale = LocaleCodec.fromString(json.getString("locale"));
            	} catch(JSONException e) {
            		throw new InvalidMappingException("Invalid locale parsing");
            	}
            }
        } catch(JSONException e) {
            InvalidMappingException ex = new InvalidMappingException("Invalid JSONMapping for AdRequest");
            // Keeps the JSON failure's stack trace on the mapped exception so its source stays
            // visible.
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
    }
    
    /**
     * Null or empty collections and strings are left out, so parsing the output back yields null
     * rather than empty for them.
     */
    @Override
    public JSONObject parseToJSON() {
        JSONObject json = new JSONObject();
        try {
            if(mUserProfile != null) {
                json.put("user_profile", mUserProfile.parseToJSON());
            }
            if(!EmptyCheck.isEmpty(mKeywords)) {
                json.put("keywords", JsonCollections.toJsonArray(mKeywords));
            }
            if(!EmptyCheck.isEmpty(mQuery)) {
                json.put("query", mQuery);
            }
            if(!EmptyCheck.isEmpty(mRequestAgent)) {
                json.put("req_agent", mRequestAgent);
            }
            if(!EmptyCheck.isEmpty(mCategories)) {
                json.put("categories", Category.parseListToJSONArray(mCategories));
            }
            // Test HTML is written whenever it is non-null, even if empty, unlike query and agent.
            if(mTestHtml != null) {
                json.put("thtml", mTestHtml);
            }
            // Locale is written only alongside targeting data. A request holding only a locale and
            // a profile serializes without it.
            if(mLocale != null && (!EmptyCheck.isEmpty(mCategories) || !EmptyCheck.isEmpty(mKeywords) || !EmptyCheck.isEmpty(mQuery))) {
            	json.put("locale", LocaleCodec.toTag(mLocale));
            }
        } catch(InvalidMappingException e) {
            
        } catch(JSONException e) {
            
        }
        return json;
    }
    
	@Deprecated
    public void saveAsDefaultRequest(Context context) {
    	// Stores the JSON form, so anything parseToJSON omits is not restored by defaultRequest.
    	// For example, a locale with no categories, keywords or query is lost.
    	JSONObject mRequestJson = parseToJSON();
    	SharedPreferences.Editor mEditor = getPrefs(context).edit();
    	mEditor.putString(PREF_KEY, mRequestJson.toString());
    	PrefsEditor.apply(mEditor);
    }
    
    /**
     * Used to set list of categories with this Ad request.
     * 
     * @param categories Categories to associate with this ad request
     */
    public AdRequest setCategories(List<Category> categories) {
        // Keeps the caller's list itself, not a copy. Passing null clears the categories.
        this.mCategories = categories;
        return this;
    }
    
    /**
     * Used to set Keywords associated with a request.
     * 
     * @param keywords The set of Keyword strings to associate
     * @return The current Ad Request with the updated set of keywords.
     */
    public AdRequest setKeywords(Set<String> keywords) {
    	// Keeps the caller's set itself, so later addKeyword calls modify it.
    	this.mKeywords = keywords;
        return this;
    }
    
    /**
     * Used to set the locale associated with an Ad request
     * 
     * @param locale The locale of this Ad request
     */
    public AdRequest setLocale(Locale locale) {
    	this.mLocale = locale;
    	return this;
    }
    
    /**
     * Used to set the current query thats associated with a ad request
     * 
     * @param query The query string associated with this Ad request
     */
    public AdRequest setQuery(String query) {
        this.mQuery = query;
        return this;
    }
    
    /**
     * Used to set request agent
     */
    public AdRequest setRequestAgent(String reqAgent) {
        this.mRequestAgent = reqAgent;
        return this;
    }
    
    public AdRequest setTestHtml(String testHtml) {
        this.mTestHtml = testHtml;
        return this;
    }
     
    /**
     * Used to set user profile of the current user associated with this
     * Ad.
     * 
     * @param userProfile The user profile associated with this Ad request
     */
    public AdRequest setUserProfile(UserProfile userProfile) {
        this.mUserProfile = userProfile;
        return this;
    }
    
    @Override
    public String toString() {
        // Built from parseToJSON, so omitted fields do not appear in the text.
        JSONObject json = parseToJSON();
        return json.toString();
    }
}
