/*
 * Builds the template list from the .wf files in the asset folder "d", ordered by the number after
 * the first underscore in each name. Each kept file becomes a BelribexMuban whose id is the text
 * before the first underscore and whose file path is the asset path. An IOException from the asset
 * listing leaves the list empty, so the method returns a list rather than null.
 */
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
    public static List<BelribexMuban> loadTemplates(Context context) {
        ArrayList<BelribexMuban> templates = new ArrayList<>();
        try {
            String[] fileNames = context.getAssets().list("d");
            if ((fileNames != null) && (fileNames.length > 0)) {
                // Names are ordered by the number after the first underscore, so a_2.wf comes
                // before a_10.wf. Names that fail to parse come after those that parse; among
                // them the shorter name goes first, and otherwise plain string order applies.
                Arrays.sort(fileNames, new Comparator<String>() {
                    @Override
                    public final int compare(String a, String b) {
                        Integer numberA = parseNumber(a);
                        Integer numberB = parseNumber(b);
                        if ((numberA != null) && (numberB != null)) {
                            return Integer.compare(numberA, numberB);
                        }
                        if ((numberA != null) || (numberB != null)) {
                            return (numberA != null) ? -1 : 1;
                        }
                        if (a.length() != b.length()) {
                            return (a.length() < b.length()) ? -1 : 1;
                        }
                        return a.compareTo(b);
                    }
                });
                // Sorting runs before this filter, so entries without the .wf suffix are ordered
                // too and then dropped. Example: 12_3.wf gets id 12 and path d/12_3.wf. A name
                // with no underscore uses the whole name, extension included, as its id.
                for (String fileName : fileNames) {
                    if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".wf"))) {
                        String assetPath = "d" + "/" + fileName;
                        String[] nameParts = fileName.split("_");
                        BelribexMuban template = new BelribexMuban();
                        template.setId(nameParts[0]);
                        template.setFilePath(assetPath);
                        templates.add(template);
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return templates;
    }

    /**
     * Removes every .wf occurrence and parses the piece after the first underscore: a_2_x.wf gives
     * 2, while a.wf and a_x.wf give null.
     */
    private static Integer parseNumber(String name) {
        try {
            return Integer.parseInt(name.replace(".wf", "").split("_")[1]);
        } catch (Exception e) {
            return null;
        }
    }
}
