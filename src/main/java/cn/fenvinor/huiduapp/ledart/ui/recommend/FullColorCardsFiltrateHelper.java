/*
 * Chooses a box layout for a wall of LED modules and checks whether a card can drive it. calculate
 * tries box widths in steps of one module, builds each layout with getBox and keeps the winner
 * chosen by getBestBox. match tests a RecommendCard against the wall size and fills a MatchResult
 * for the cost and performance modes through NeedCascade and hubMatch. Width and height arguments
 * are module counts, multiplied by xPixel and yPixel where pixels are needed, and the nested
 * classes are inner classes that need an outer instance to be created.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

/**
 * 工具类
 */

public class FullColorCardsFiltrateHelper {
    /**
     * 最大计算宽度
     *
     * @param bestCost true：省钱（性价比高） false:优化（更强效果）
     * @return
     */
    private int getMaxWidth(Module model, boolean bestCost) {
        // The start width depends on the spacing bucket (at most 3, below 10, otherwise) and is
        // larger when bestCost is true: 128 or 64, 256 or 128, 384 or 256.
        int range;
        if (model.space <= 3.0) {
            if (bestCost) {
                range = 128;
            } else {
                range = 64;
            }
        } else if (model.space < 10) {
            if (bestCost) {
                range = 256;
            } else {
                range = 128;
            }
        } else {
            if (bestCost) {
                range = 384;
            } else {
                range = 256;
            }
        }
        // Rounds down to whole modules and never drops below one module; e.g. 256 with xPixel 48
        // becomes 240, and 64 with xPixel 80 becomes 80.
        if (range > model.xPixel) {
            range = range - range % model.xPixel;
        }
        if (range < model.xPixel) {
            range = model.xPixel;
        }
        return range;
    }

    /**
     * 获取取适点
     *
     * @param maxWidth           宽度像素范围
     * @return
     */
    public Box calculate(Module model, int width, int height, boolean maxWidth, boolean moreThanWhenSorted) {
        Box bestX = null;

        // The boolean named maxWidth is passed as bestCost. With width at least 1 and a positive
        // xPixel the loop below runs at least once; otherwise bestX stays null and the step after
        // the loop throws.
        int maxLen = getMaxWidth(model, maxWidth);

        if (maxLen > model.xPixel * width) {
            maxLen = model.xPixel * width;
        }
        // Each i is a candidate box width in pixels; the new box goes first to getBestBox and the
        // current best second.
        for (int i = model.xPixel; i <= maxLen; i = i + model.xPixel) {
            Box box = getBox(model, width, height, i);
            if (bestX == null) {
                bestX = box;
            } else {
                bestX = getBestBox(model, box, bestX, moreThanWhenSorted);
            }
        }
        // horizontalCount is reset to the modules per box needed to split width over xCount boxes,
        // rounded up; width 10 and xCount 3 give 4, then lastHorizontalCount 10 % 4 = 2.
        bestX.horizontalCount = width / bestX.xCount;
        if (width % bestX.xCount > 0) {
            bestX.horizontalCount++;
        }
        bestX.lastHorizontalCount = width % bestX.horizontalCount;
        return bestX;
    }

    /**
     * 两个箱体比较
     *
     * @param x                  需比较的箱体
     * @param y                  需比较的箱体
     * @return
     */
    private Box getBestBox(Module model, Box x, Box y, boolean moreThanWhenSorted) {
        // Without a "75" hub the box with fewer total boxes wins; on equal totals the one with
        // more rows per box wins, and y, the current best, is kept if those match too.
        if (!"75".equals(model.hub)) {
            if (x.xCount * x.yCount == y.xCount * y.yCount) {
                x = x.verticalCount > y.verticalCount ? x : y;
            } else {
                x = x.xCount * x.yCount < y.xCount * y.yCount ? x : y;
            }
        } else {
            // With moreThanWhenSorted set, a box counts as one fewer when its rows per box, or a
            // non-zero row remainder, are at most 10.
            int xCount = x.xCount * x.yCount;
            if (((x.verticalCount <= 10) ||
                    ((x.lastVerticalCount <= 10) && (x.lastVerticalCount > 0))) && moreThanWhenSorted) {
                xCount = xCount - 1;
            }
            int yCount = y.xCount * y.yCount;
            if (((y.verticalCount <= 10) ||
                    ((y.lastVerticalCount <= 10) && (y.lastVerticalCount > 0))) && moreThanWhenSorted) {
                yCount = yCount - 1;
            }
            // On equal adjusted totals the box with fewer columns per box wins, x on a tie, except
            // that x is kept when it has at most 12 rows and y has more.
            if (xCount != yCount) {
                x = xCount < yCount ? x : y;
            } else if (x.verticalCount > 12 || y.verticalCount <= 12) {
                x = x.horizontalCount > y.horizontalCount ? y : x;
            }
        }
        return x;
    }

    /**
     * 返回箱体
     *
     * @param model
     * @param c
     * @return
     */
    private Box getBox(Module model, int boxXNum, int boxYNum, int c) {
        // boxXNum and boxYNum give the wall size in modules and c the box width in pixels; xCount
        // is the wall's pixel width divided by c, rounded up.
        int r = model.yPixel;

        Box box = new Box();
        box.xCount = model.xPixel * boxXNum / c;
        if (model.xPixel * boxXNum % c > 0) {
            box.xCount++;
        }
        // The box height r keeps c * r within 65536, rounded down to whole modules but at least
        // one, then capped at 12 rows for "75", 16 for "08", 8 otherwise, and at the wall height.
        r = 65536 / c;
        if (r > model.yPixel) {
            r = r - r % model.yPixel;
        }
        if (r < model.yPixel) {
            r = model.yPixel;
        }
        if ("75".equals(model.hub)) {
            if (r > model.yPixel * 12) {
                r = model.yPixel * 12;
            }
        } else if ("08".equals(model.hub)) {
            if (r > model.yPixel * 16) {
                r = model.yPixel * 16;
            }
        } else {
            if (r > model.yPixel * 8) {
                r = model.yPixel * 8;
            }
        }
        if (r > model.yPixel * boxYNum) {
            r = model.yPixel * boxYNum;
        }
        // When the height does not divide evenly, r is reset so that the rows spread over yCount
        // boxes, rounded up: yPixel 16, boxYNum 10 and a cap of 128 give yCount 2 and r 80, five
        // rows each rather than eight and two.
        box.yCount = model.yPixel * boxYNum / r;
        if (model.yPixel * boxYNum % r > 0) {
            box.yCount++;
            if (boxYNum % box.yCount > 0) {
                r = (boxYNum / box.yCount + 1) * model.yPixel;
            } else {
                r = (boxYNum / box.yCount) * model.yPixel;
            }
        }
        // Example: xPixel 32, yPixel 16, hub "75", a 10 by 8 wall and c 128 give xCount 3, yCount
        // 1, 4 columns and 8 rows per box, remainders 2 and 0.
        box.horizontalCount = c / model.xPixel;
        box.verticalCount = r / model.yPixel;
        box.lastHorizontalCount = boxXNum % box.horizontalCount;
        box.lastVerticalCount = boxYNum % box.verticalCount;
        return box;
    }

    /**
     * 匹配
     *
     * @param card
     * @param model   模块
     * @param width   图片宽
     * @param height  图实高
     * @param isDual  是否双控
     * @return
     */
    public MatchResult match(RecommendCard card, Module model, int width, int height, boolean isDual) {
        MatchResult result = new MatchResult();
        // w and h are the wall in pixels; a card short on pixel range, width or height matches
        // nothing, and both items stay false.
        int w = model.xPixel * width;
        int h = model.yPixel * height;
        if (card.pixelRange < w * h || card.maxWidth < w || card.maxHeight < h) {
            return result;
        }
        // A dual setup, or a cascading card without a hub, matches both modes with cascading.
        if (isDual || (card.hubType == HubType.Empty && card.cascade)) {
            result.cost.matched = true;
            result.cost.cascade = true;
            result.performance.matched = true;
            result.performance.cascade = true;
        } else {
            // Cost mode tries a direct hub link when even the Extremity limits need no cascade;
            // otherwise it needs a cascading card when the BestCost limits are exceeded, or else a
            // hub match.
            if (!NeedCascade(model, width, height, MatchMode.Extremity) && hubMatch(card, model, height)) {
                result.cost.matched = true;
                result.cost.cascade = false;
            } else if (NeedCascade(model, width, height, MatchMode.BestCost)) {
                if (card.cascade) {
                    result.cost.matched = true;
                    result.cost.cascade = true;
                }
            } else {
                if (hubMatch(card, model, height)) {
                    result.cost.matched = true;
                    result.cost.cascade = false;
                }
            }

            // Performance mode applies the same rule with the tighter BestPerformance limits.
            if (NeedCascade(model, width, height, MatchMode.BestPerformance)) {
                if (card.cascade) {
                    result.performance.matched = true;
                    result.performance.cascade = true;
                }
            } else {
                if (hubMatch(card, model, height)) {
                    result.performance.matched = true;
                    result.performance.cascade = false;
                }
            }
        }
        return result;
    }

    /**
     * 芯片型号匹配
     * 水平方向可用，只计算垂直方向
     *
     * @param card
     * @param model
     * @param height
     * @return
     */

    private boolean hubMatch(RecommendCard card, Module model, int height) {
        boolean match = false;
        // height is in module rows; a Hub50 card covers 8, 5 or 4 rows per hub for "08", "75" and
        // "other", so a 12-row "75" wall fits three Hub50 hubs (15). An Empty hub type never
        // matches.
        if (card.hubType != HubType.Empty) {
            if (model.hub.equals("08")) {
                if (card.hubType == HubType.Hub08 && card.hubCount >= height) {
                    match = true;
                }
                if (card.hubType == HubType.Hub50 && card.hubCount * 8 >= height) {
                    match = true;
                }
            }

            if (model.hub.equals("75")) {
                if (card.hubType == HubType.Hub75 && card.hubCount >= height) {
                    match = true;
                }
                if (card.hubType == HubType.Hub50 && card.hubCount * 5 >= height) {
                    match = true;
                }
            }

            if (model.hub.equals("other")) {
                if (card.hubType == HubType.Hub50 && card.hubCount * 4 >= height) {
                    match = true;
                }
            }
        }
        return match;
    }

    /**
     * 是否需要级联
     *
     * @param model
     * @param horizontalCount
     * @param verticalCount
     * @param matchMode 0:优选性能1:优选性价比2:极端情况
     * @return
     */
    private boolean NeedCascade(Module model, int horizontalCount, int verticalCount, MatchMode matchMode) {
        int w = horizontalCount * model.xPixel;
        int h = verticalCount * model.yPixel;
        int value = 65536;
        int maxWidth = 1024;
        // Extremity applies only to spacing 10 and above, where the area limit rises to 122880
        // while the width limit stays 1024; below 10 it falls back to BestCost.
        if (matchMode == MatchMode.Extremity) {
            if (model.space < 10) {
                matchMode = MatchMode.BestCost;
            } else {
                value = 122880;
            }
        }
        // The width limits follow the same spacing buckets as getMaxWidth, and BestPerformance
        // takes the smaller value.
        if (matchMode != MatchMode.Extremity) {
            if (model.space <= 3.0) {
                if (matchMode == MatchMode.BestPerformance) {
                    maxWidth = 64;
                } else {
                    maxWidth = 128;
                }
            } else if (model.space < 10) {
                if (matchMode == MatchMode.BestPerformance) {
                    maxWidth = 128;
                } else {
                    maxWidth = 256;
                }
            } else {
                if (matchMode == MatchMode.BestPerformance) {
                    maxWidth = 256;
                } else {
                    maxWidth = 384;
                }
            }
        }
        if (maxWidth < model.xPixel) {
            maxWidth = model.xPixel;
        }
        // Example: spacing 12, hub "75", 30 by 8 modules of 32 by 16 pixels under Extremity give a
        // width of 960 and an area of exactly 122880, so no cascade is needed.
        if (model.hub.equals("08")) {
            return verticalCount > 16 || w > maxWidth || w * h > value;
        } else if (model.hub.equals("75")) {
            return verticalCount > 10 || w > maxWidth || w * h > value;
        } else {
            return verticalCount > 8 || w > maxWidth || w * h > value;
        }
    }

    /**
     * 获取最适点的基本类
     */
    public class Module {
        //像素间距
        public double space;
        //点阵个数
        public int xPixel;
        public int yPixel;
        /**
         * Any hub other than "08" or "75" gets the 8-row limits, and only "other" can pass
         * hubMatch.
         */
        public String hub;

        public Module() {
        }

        public Module(double space, int xPixel, int yPixel, String hub) {
            this.space = space;
            this.xPixel = xPixel;
            this.yPixel = yPixel;
            this.hub = hub;
        }
    }

    /**
     * xCount and yCount count boxes across and down; horizontalCount and verticalCount count
     * modules per box, and the last fields hold the leftover modules.
     */
    public class Box {
        public int xCount;
        public int yCount;
        public int horizontalCount;
        public int verticalCount;
        public int lastHorizontalCount;
        public int lastVerticalCount;
    }

    /**
     * 找到最合适卡所需要的基本类
     */
    public class RecommendCard {
        /**
         * pixelRange, maxWidth and maxHeight are compared with the wall's pixel area and size;
         * hubCount is multiplied per hubType in hubMatch.
         */
        public int pixelRange;
        public int maxWidth;
        public int maxHeight;
        public HubType hubType;
        public int hubCount;
        public boolean cascade;
    }

    /**
     * 匹配到的卡
     */

    public class MatchItem {
        //是否匹配到合适的卡
        public boolean matched;
        //是否需要级联
        public boolean cascade;

        public MatchItem(boolean matched, boolean cascade) {
            this.matched = matched;
            this.cascade = cascade;
        }
    }

    /**
     * 匹配结果类
     */

    public class MatchResult {
        /**
         * True if either mode matched; both items start unmatched and without cascading.
         */
        public boolean matched() {
            return performance.matched || cost.matched;
        }

        //最优性能 匹配的卡及对应的级联类
        public MatchItem performance = new MatchItem(false, false);
        //最优性能比 匹配的卡及对应的级联类
        public MatchItem cost = new MatchItem(false, false);
    }

    /**
     * 匹配模式
     */
    public enum MatchMode {
        BestPerformance,
        BestCost,
        Extremity,
    }

    /**
     * 芯片型号枚举
     */
    public enum HubType {
        Hub08,
        Hub75,
        Hub50,
        Empty,
    }
}
