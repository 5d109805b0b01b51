/*
 * Holds the named properties of one marketing content item, with one map per value type, and turns
 * recorded events into action payloads that run on that content. Package code fills it through
 * setRawData, putProperty and putDispatch. Callers then read values back by name or export each
 * typed map as a JSONObject. They can also report impressions, clicks, dismissals or custom names,
 * each of which looks up a payload in the dispatch map and, if one is found, passes it to
 * MarketingContent.executeActions.
 */
package com.peltabex.android.marketing.internal.content;

import android.text.TextUtils;

import com.peltabex.android.marketing.PeltabexData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataImpl implements PeltabexData {

  /**
   * Each value type has its own map, so the same name can hold both a String and an Integer;
   * getters return null for a name that was never put.
   */
  private Map<String, String> mStringMap = new HashMap<String, String>();
  private Map<String, Boolean> mBooleanMap = new HashMap<String, Boolean>();
  private Map<String, Integer> mIntMap = new HashMap<String, Integer>();
  private Map<String, Float> mFloatMap = new HashMap<String, Float>();
  private Map<String, Color> mColorMap = new HashMap<String, Color>();
  private Map<String, Image> mImageMap = new HashMap<String, Image>();

  private JSONObject mRawData = null;
  /**
   * Maps event names such as content_clicked to the payload that is passed to executeActions when
   * that event is recorded.
   */
  private Map<String, String> mDispatchMap = new HashMap<String, String>();

  private MarketingContent mContent;

  /**
   * Wraps an event name. dispatch uses only the name, so the constants and the instances made by
   * from() match by string equality, not by identity.
   */
  private static class ContentDispatch {

    private static final ContentDispatch
        CONTENT_DISPLAYED = new ContentDispatch("content_displayed");

    private static final ContentDispatch
        CONTENT_CLICKED = new ContentDispatch("content_clicked");

    private static final ContentDispatch
        CONTENT_DISMISSED = new ContentDispatch("content_dismissed");

    private static final ContentDispatch
        CONTENT_FINISHED = new ContentDispatch("content_finished");

    private final String mName;

    private ContentDispatch(String name) {
      mName = name;
    }

    private static ContentDispatch from(String name) {
      return new ContentDispatch(name);
    }

    private String getName() {
      return mName;
    }
  }

  DataImpl(MarketingContent content) {

    mContent = content;
  }

  @Override
  public void destroy() {

    // Only records the finished event; the property and dispatch maps are left as they are.
    dispatch(ContentDispatch.CONTENT_FINISHED);
  }

  @Override
  public Color getColor(String name) {

    return mColorMap.get(name);
  }

  @Override
  public Image getImage(String name) {

    return mImageMap.get(name);
  }

  @Override
  public String getString(String name) {

    return mStringMap.get(name);
  }

  @Override
  public Boolean getBoolean(String name) {

    return mBooleanMap.get(name);
  }

  @Override
  public Integer getInt(String name) {

    return mIntMap.get(name);
  }

  @Override
  public Float getFloat(String name) {

    return mFloatMap.get(name);
  }

  @Override
  public JSONObject getRawData() {

    return mRawData;
  }

  @Override
  public void recordDismissEvent() {

    dispatch(ContentDispatch.CONTENT_DISMISSED);
  }

  @Override
  public void recordClickEvent() {

    dispatch(ContentDispatch.CONTENT_CLICKED);
  }

  @Override
  public void recordImpressionEvent() {

    dispatch(ContentDispatch.CONTENT_DISPLAYED);
  }

  @Override
  public boolean record(String name) {

    // Any name works, including the built-in ones; the result is true only when a non-empty
    // payload was stored under that name.
    return dispatch(ContentDispatch.from(name));
  }

  void setRawData(JSONObject rawData) {

    mRawData = rawData;
  }

  void putProperty(String name, Color value) {

    mColorMap.put(name, value);
  }

  void putProperty(String name, Image value) {

    mImageMap.put(name, value);
  }

  void putProperty(String name, String value) {

    mStringMap.put(name, value);
  }

  void putProperty(String name, Boolean value) {

    mBooleanMap.put(name, value);
  }

  void putProperty(String name, Integer value) {

    mIntMap.put(name, value);
  }

  void putProperty(String name, Float value) {

    mFloatMap.put(name, value);
  }

  /**
   * A later call with the same name replaces the earlier payload.
   */
  void putDispatch(String name, String payload) {

    mDispatchMap.put(name, payload);
  }

  public JSONObject getStringProperties() {

    return getJSONObject(mStringMap);
  }

  public JSONObject getBooleanProperties() {

    return getJSONObject(mBooleanMap);
  }

  public JSONObject getColorProperties() {

    return getJSONObject(mColorMap);
  }

  public JSONObject getFloatProperties() {

    return getJSONObject(mFloatMap);
  }

  public JSONObject getIntProperties() {

    return getJSONObject(mIntMap);
  }

  public JSONObject getImageProperties() {

    JSONObject images = new JSONObject();

    for (Map.Entry<String, Image> entry : mImageMap.entrySet()) {

      try {

        // Each Image is exported by parsing its toString() as JSON; entries whose text does not
        // parse are left out of the result without any error.
        final JSONObject imageObj = new JSONObject(entry.getValue().toString());

        images.put(entry.getKey(), imageObj);

      } catch (JSONException e) {
      }
    }

    return images;
  }

  private <T> JSONObject getJSONObject(Map<String, T> map) {

    JSONObject jo = new JSONObject();

    for (Map.Entry<String, T> entry : map.entrySet()) {

      try {
        // Entries that JSONObject.put rejects are skipped, so the result may hold fewer keys than
        // the map.
        jo.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
      }
    }

    return jo;
  }

  private boolean dispatch(ContentDispatch contentDispatch) {

    boolean result = false;

    final String payload = mDispatchMap.get(contentDispatch.getName());
    // TextUtils.isEmpty is also true for null, so an event with no stored payload does nothing and
    // returns false.
    if (!TextUtils.isEmpty(payload)) {

      mContent.executeActions(payload);
      result = true;
    }

    return result;
  }
}
