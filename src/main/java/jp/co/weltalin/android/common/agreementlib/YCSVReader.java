/*
 * Reads a raw resource line by line and turns each line into an array of comma-separated fields.
 */
package jp.co.weltalin.android.common.agreementlib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class YCSVReader {
    private static final String COMMA = ",";

    /**
     * Buffers every line before splitting, and returns one array per line in file order.
     */
    public ArrayList<String[]> readCSV(Context c, int resId) throws IOException {
        ArrayList<String[]> csvList = new ArrayList();
        BufferedReader br = new BufferedReader(new InputStreamReader(c.getResources().openRawResource(resId)));
        List<String> strList = new ArrayList();
        while (true) {
            String line = br.readLine();
            if (line != null) {
                strList.add(line);
            } else {
                br.close();
                for (String str : strList) {
                    // String.split drops trailing empty fields, so "a,b,," gives {a, b}, while an
                    // empty line gives a single empty field.
                    csvList.add(str.split(COMMA));
                }
                return csvList;
            }
        }
    }
}
