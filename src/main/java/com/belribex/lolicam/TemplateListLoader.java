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
                // before a_10.wf. Names that fail to parse come after those that parse; among
                // them the shorter name goes first, and otherwise plain string order applies.
                Arrays.sort(arrayOfString, new Comparator<String>() {
                    @Override
                    public final int compare(String a, String b) {
                        Integer i = parseNumber(a);
                        Integer j = parseNumber(b);
                        if ((i != null) && (j != null)) {
                            return Integer.compare(i, j);
                        }
                        if ((i != null) || (j != null)) {
                            return (i != null) ? -1 : 1;
                        }
                        if (a.length() != b.length()) {
                            return (a.length() < b.length()) ? -1 : 1;
                        }
                        return a.compareTo(b);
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

    private static Integer parseNumber(String name) {
        try {
            return Integer.parseInt(name.replace(".wf", "").split("_")[1]);
        } catch (Exception localException) {
            return null;
        }
    }
}
