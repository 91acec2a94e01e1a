package com.belribex.lolicam;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.lolicam.entity.BelribexMuban;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class TemplateListLoader {
    /**
     * An IOException while listing the "d" assets yields an empty list, never null.
     */
    public static List<BelribexMuban> loadTemplates(Context paramContext) {
        ArrayList<BelribexMuban> localArrayList = new ArrayList<>();
        try {
            String[] arrayOfString = paramContext.getAssets().list("d");
            if ((arrayOfString != null) && (arrayOfString.length > 0)) {
                // Names are ordered by the number after the first underscore, so a_2.wf comes
                // before a_10.wf. If either name fails to parse, the shorter name goes first, and
                // otherwise plain string order applies.
                Arrays.sort(arrayOfString, new Comparator() {
                    @Override
                    public final int compare(Object paramObject1, Object paramObject2) {
                        int i;
                        int j;
                        try {
                            i = Integer.parseInt(((String) paramObject1).replace(".wf", "").split("_")[1]);
                            j = Integer.parseInt(((String) paramObject2).replace(".wf", "").split("_")[1]);
                        } catch (Exception localException) {
                            if (((String) paramObject1).length() < ((String) paramObject2).length()) {
                                return -1;
                            }
                            return ((String) paramObject1).compareTo((String) paramObject2);
                        }
                        return (i - j);
                    }
                });
                for (String str1 : arrayOfString) {
                    // Non-.wf entries are dropped only after sorting. The id is the text before
                    // the first underscore, and the path stays asset-relative.
                    if (!TextUtils.isEmpty(str1) && (str1.endsWith(".wf"))) {
                        String str2 = "d" + "/" + str1;
                        String[] str3 = str1.split("_");
                        BelribexMuban template = new BelribexMuban();
                        template.setId(str3[0]);
                        template.setFilePath(str2);
                        localArrayList.add(template);
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return (localArrayList);
    }
}
