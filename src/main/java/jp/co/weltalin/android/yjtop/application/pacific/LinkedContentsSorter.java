/*
 * Interleaves articles, service promotions, ads and one related-theme block into a single display
 * list. mergeContents walks a counter through a repeating slot pattern from buildPattern and adds
 * at most one item per step: the theme block at step 6, a promotion whose index matches the step,
 * or else what the pattern slot asks for. The loop ends when the articles run out or after 300
 * steps, so ads and promotions still left after the last article are not added.
 */
package jp.co.weltalin.android.yjtop.application.pacific;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle;
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated;

class LinkedContentsSorter {

    public static List<Object> mergeContents(List<QuriosityArticle> articles,
                                             List<LinkedContents.Extra> extras,
                                             List<YdnAdData> ydnAds,
                                             ThemeArticleRelated themeArticleRelated) {

        // The inputs are copied because items are removed from these lists as they are placed.
        List<QuriosityArticle> articleList = new ArrayList<>(articles);
        List<LinkedContents.Extra> extraList = new ArrayList<>(extras);
        List<YdnAdData> ydnAdList = new ArrayList<>(ydnAds);
        boolean foundrelatedCategory = !themeArticleRelated.isEmpty();

        List<Object> newList = new ArrayList<>();
        List<LoopPattern> loopPatternList = buildPattern(!ydnAdList.isEmpty());

        int count = 0;
        final int TIMEOUT = 300;
        while (!articleList.isEmpty() && count < TIMEOUT) { // 表示する記事がある if there is a displayed article
            LoopPattern pattern = loopPatternList.get(count % loopPatternList.size());

            // The counter moves twice on this path, so the step after 6 is 8, and step 7 never
            // takes a promotion or a pattern slot.
            if (foundrelatedCategory && count == 6) {
                newList.add(themeArticleRelated);
                count++;

            } else {
                // A promotion takes the place of that step's pattern slot: with ads, a promotion
                // at index 3 pushes the first ad to step 9, the next TYPE_YDN position.
                LinkedContents.Extra extra = findPromotion(extraList, count);
                if (extra != null) {
                    newList.add(extra);
                    extraList.remove(extra);

                } else {
                    switch (pattern) {
                        case TYPE_LINKED:
                            newList.add(articleList.remove(0));
                            break;
                        case TYPE_YDN:
                            // Once the ads run out, a TYPE_YDN slot adds nothing and the step is
                            // spent.
                            if (!ydnAdList.isEmpty()) {
                                newList.add(ydnAdList.remove(0));
                            }
                            break;
                    }
                }
            }

            count++;
        }

        return newList;
    }

    /**
     * 広告が存在する場合   If an ad is put
     * とりあえず、リンク 3 :　広告 1 : リンク 2　を繰り返す  For now, repeat link 3 : ad 1 : link 2
     *
     * 存在しない場合　If there is no advertisement
     * とりあえずリンクのみ表示 Just indicate the link for the time being
     */
    private static List<LoopPattern> buildPattern(boolean adsExisted) {
        if (adsExisted) {
            return Arrays.asList(LoopPattern.TYPE_LINKED, LoopPattern.TYPE_LINKED, LoopPattern.TYPE_LINKED,
                    LoopPattern.TYPE_YDN, LoopPattern.TYPE_LINKED, LoopPattern.TYPE_LINKED);
        } else {
            return Collections.singletonList(LoopPattern.TYPE_LINKED);
        }
    }

    private static LinkedContents.Extra findPromotion(List<LinkedContents.Extra> extras, int currentIndex) {
        for (LinkedContents.Extra extra : extras) {
            if (extra.getIndex() == currentIndex) {
                if ("ServicePromotion".equals(extra.getName())) {
                    return extra;
                }
            }
        }
        return null;
    }

    private enum LoopPattern {
        TYPE_LINKED, TYPE_YDN
    }
}
