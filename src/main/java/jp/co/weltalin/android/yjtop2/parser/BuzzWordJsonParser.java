/*
 * Reads the buzz feed JSON in one streaming pass and turns each usable element of the topic array
 * into a BuzzModel. The finished list is stored both in BuzzWordProvider and in shared
 * preferences. The head object may replace the stored ascending word, and setTopicData compares
 * each topic's query against that word to set its flag. Because of this, head must come before
 * topic in the stream for a new word to apply to the same feed. A root that is not an object
 * yields an empty list and stores nothing.
 */
package jp.co.weltalin.android.yjtop2.parser;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.model.BuzzModel;
import jp.co.weltalin.android.yjtop2.provider.BuzzWordProvider;

public class BuzzWordJsonParser {

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    private static final String ASCENDING_QUERY_RANK_DIFF = "ascendingQueryRankDiff";
    private static final String ASCENDING_QUERY = "ascendingQuery";
    private static final String TOPIC = "topic";
    private static final String CHILD_BUZZ = "childBuzz";
    private static final String HEAD = "head";
    private static final String QUERY = "query";
    private static final String URL = "url";

    public static List parseBuzz(InputStream is) throws JsonParseException, IOException {

        ArrayList<BuzzModel> buzzList = new ArrayList<BuzzModel>();

        JsonFactory factory = new JsonFactory();

        JsonParser jp = factory.createParser(is);

        if (jp.nextToken() == JsonToken.START_OBJECT) {

            while (jp.nextToken() != JsonToken.END_OBJECT) {

                // The outer loop stops on each field name, and this nextToken moves to its value.
                // The checks then see the value token, whose current name is that field.
                if ((jp.nextToken() == JsonToken.START_OBJECT) && HEAD.equals(jp.getCurrentName())) {
                    setHeadData(jp);

                } else if ((jp.getCurrentToken() == JsonToken.START_ARRAY) && TOPIC.equals(jp.getCurrentName())) {

                    while(jp.nextToken() != JsonToken.END_ARRAY) {

                        setTopicData(jp, buzzList);
                    }

                } else {
                    // Any other value, including a head or topic of the wrong shape, is skipped
                    // whole so that its nested names are not read as top-level keys. Scalars have
                    // nothing to skip.
                    jp.skipChildren();
                }
            }
            // Both stores are written only after the whole root object has been read. A parse
            // exception thrown earlier leaves them untouched.
            BuzzWordProvider.addAll(buzzList);
            sPref.setBuzzData(buzzList);
        }

        return buzzList;
    }

    /**
     * Reads ascendingQuery and ascendingQueryRankDiff from the head object, skipping other keys.
     * diff stays 0 when absent, so a head without a rank diff stores nothing.
     */
    private static void  setHeadData(JsonParser jp) throws JsonParseException, IOException {
        int diff = 0;
        String ascWord = null;
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            jp.nextToken();
            if (ASCENDING_QUERY.equals(key)) {
                ascWord = jp.getText();
            } else if (ASCENDING_QUERY_RANK_DIFF.equals(key)) {
                diff = jp.getIntValue();
            }  else {
                jp.skipChildren();
            }
        }
        // For example, a diff of 72 stores ascWord, while 49 leaves the previously stored word in
        // place.
        if (50 <= diff) {
            sPref.setBuzzAscendingData(ascWord);
        }
    }

    private static void setTopicData(JsonParser jp, List<BuzzModel> buzzList) throws IOException {

        if (jp.getCurrentToken() == JsonToken.START_OBJECT) {

            BuzzModel model = getTopic(jp);

            // An entry is dropped if query or url is null or empty.
            if (!TextUtils.isEmpty(model.query) && !TextUtils.isEmpty(model.url)) {
                // Compares against the word currently held in preferences, which setHeadData may
                // just have replaced.
                if (sPref.getBuzzAscendingData().equals(model.query)) {
                    model.isAscendingWord = true;
                }
                buzzList.add(model);
            }
        }
    }

    private static BuzzModel getTopic(JsonParser jp) throws IOException {

        BuzzModel model = new BuzzModel();

        // Each field is seen twice, on its name token and on its value token, because
        // getCurrentName gives the field name for both. The value token's text is assigned last,
        // so query and url end up holding the values. childBuzz is consumed whole while the parser
        // is on its name token.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            if (QUERY.equals(key)) {
                model.query = jp.getText();
            } else if (URL.equals(key)) {
                model.url = jp.getText();
            } else if (CHILD_BUZZ.equals(key)) {
                model.relatedWords = getChildBuzz(jp);
            } else {
                jp.skipChildren();
            }
        }
        return model;
    }

    /**
     * Collects the query text of each object in the childBuzz array in order, passing over
     * elements that are not objects.
     */
    private static ArrayList getChildBuzz(JsonParser jp) throws IOException {
        ArrayList<String> childBuzzList = new ArrayList<String>();
        while(jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String key = jp.getCurrentName();
                    if (QUERY.equals(key)) {
                        jp.nextToken();
                        childBuzzList.add(jp.getText());
                        if (2 <= childBuzzList.size()) {
                            jp.skipChildren();
                        }
                    }
                }
            }
        }
        return childBuzzList;

    }

}
