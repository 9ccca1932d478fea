/*
 * Plans how a screen of equal cells is split into programs. chooseLayout tries each whole-cell
 * program width up to a pitch-based cap, builds a band layout for each with createLayout and keeps
 * the one pickBetter prefers. plan then groups that candidate's bands into programs under pixel
 * width, height and area limits and returns the grouping with fewer programs. selectOptions
 * separately decides which plan options to offer from canvas size, hub hardware and model code.
 * The planner keeps no state; plan reads the steps and remainders that chooseLayout fills in.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐布局规划器：计算节目布局与输出方案
 */
public class RecommendPlanner {

  public enum HubType { Hub08, Hub75, Hub50, Empty }

  public enum OptimizeMode {
    BestPerformance,
    BestCost,
    Extremity
  }

  /* ------------------------------------------------------------------ */
  /* 通用数据容器                                                       */
  /* ------------------------------------------------------------------ */

  /** 屏幕规格 */
  public class ScreenSpec {
    /**
     * All data classes here are non-static inner classes, so they are created through a planner
     * instance, as in planner.new ScreenSpec(...). Widths and heights are pixels per cell;
     * controllerType must be non-null for hubSupports and isCanvasFull, which call equals on it.
     */
    public ScreenSpec(double pitch, int cellWidth, int cellHeight, String controllerType) {
      this.pitch = pitch;
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
      this.controllerType = controllerType;

    }

    /**
     * 模组间隔
     */
    public double pitch;

    /**
     * 单个屏幕的宽度
     */
    public int cellWidth;

    /**
     * 单个屏幕的高度
     */
    public int cellHeight;

    /**
     * 控制器类型。值:08、75、other
     */
    public String controllerType;
  }

  /**
   * 内部构造布局节目中的使用
   */
  public class LayoutCandidate {
    /**
     * 列数
     */
    public int columnCount;

    /**
     * 行数
     */
    public int rowCount;

    /**
     * x维度每个节目占用的屏幕数
     */
    public int xStep;

    /**
     * y维度每个节目占用的屏幕数
     */
    public int yStep;

    /**
     * x维度最后一个节目占用的屏幕数
     */
    public int xRemainder;

    /**
     * y维度最后一个节目占用的屏幕数
     */
    public int yRemainder;
  }

  /**
   * 节目规划结果
   */
  public class LayoutResult {
    /**
     * y维度范围内，节目自动拆分的数量
     */
    public int rows;

    /**
     * x维度第一组节目包含的单元数
     */
    public int firstColumnSize;

    /**
     * y维度第一组节目包含的单元数
     */
    public int firstRowSize;

    /**
     * x维度最后一组节目包含的单元数
     */
    public int lastColumnSize;

    /**
     * y维度最后一组节目包含的单元数
     */
    public int lastRowSize;

    /**
     * x维度第一组节目的像素宽度
     */
    public int firstColumnOffset;

    /**
     * y维度第一组节目的像素高度
     */
    public int firstRowOffset;

    /**
     * x维度最后一组节目的像素宽度
     */
    public int lastColumnOffset;

    /**
     * y维度最后一组节目的像素高度
     */
    public int lastRowOffset;

    /**
     * x维度范围内，节目自动拆分的数量
     */
    public int columns;

    /**
     * 节目规划占用的总数
     */
    public int cellCount;
  }

  /**
   * 规划输入器
   */
  public class PlanInput {
    /**
     * These three limits are pixel counts that selectOptions compares with the full canvas;
     * exceeding any of them leaves both options disabled.
     */
    public int maxArea;
    public int maxWidth;
    public int maxHeight;
    public HubType hubType;
    /**
     * Read by hubSupports with hubType, where one Hub50 covers several rows depending on the
     * controller type.
     */
    public int hubCount;
    public boolean hasSpare;
    public boolean bypassPlan;
    /**
     * Upper-cased by selectOptions once its early returns are passed, so it must be non-null
     * there.
     */
    public String modelCode;
  }

  /**
   * 选项类
   */
  public class PlanOptions {

    /**
     * Both pairs start disabled and not preferred, so an options object returned early offers
     * nothing.
     */
    public PlanOptions() {
      performance = new FlagPair(false, false);
      cost = new FlagPair(false, false);
    }

    public FlagPair performance;
    public FlagPair cost;

    /**
     * 是否配置方案
     */
    public boolean isAnyEnabled() {
      return performance.enabled || cost.enabled;
    }
  }

  public class FlagPair {
    public FlagPair(boolean enabled, boolean preferred) {
      this.enabled = enabled;
      this.preferred = preferred;
    }

    public boolean enabled;
    public boolean preferred;
  }

  /**
   * 每个节目在x维度允许占用的最大像素
   *
   * @param screen  屏幕规格
   * @param wideCap 是否取较大的上限
   */
  private int computeStep(ScreenSpec screen, boolean wideCap) {
    // Per-program width cap in pixels. wideCap picks the larger value of each pitch band: up to
    // 3, under 10, and 10 or more.
    int step;
    // Example: pitch 2.5 without wideCap gives 64; cellWidth 40 rounds it down to 40 and cellWidth
    // 80 raises it to 80, so the cap is always a whole number of cells.
    if (screen.pitch <= 3.0d) {
      step = wideCap ? 128 : 64;
    } else if (screen.pitch < 10.0d) {
      step = wideCap ? 256 : 128;
    } else {
      step = wideCap ? 384 : 256;
    }
    if (step > screen.cellWidth) {
      step -= step % screen.cellWidth;
    }
    if (step < screen.cellWidth) {
      step = screen.cellWidth;
    }
    return step;
  }

  /* ------------------------------------------------------------------ */
  /* 多行布局优化                                                         */
  /* ------------------------------------------------------------------ */

  /**
   * 选择节目最优展示
   */
  public LayoutResult plan(LayoutCandidate candidate,
                           ScreenSpec screen,
                           int maxTotalPixels,
                           int maxDimensionLimit,
                           int maxHeight) {
    // maxTotalPixels serves as the area limit and maxDimensionLimit as the width limit;
    // columns-first wins only with strictly fewer programs, so ties go to rows-first.
    LayoutResult planByColumns = planColumnsFirst(candidate, screen, maxTotalPixels, maxDimensionLimit, maxHeight);
    LayoutResult planByRows = planRowsFirst(candidate, screen, maxTotalPixels, maxDimensionLimit, maxHeight);
    return (planByColumns.cellCount < planByRows.cellCount) ? planByColumns : planByRows;
  }

  /**
   * Packs the bands top to bottom into groups of consecutive bands, closing a group when the next
   * band would pass maxHeight or, with a non-zero fixedWidth, the area limit; bands are yStep
   * cells tall except a non-zero yRemainder on the last. Returns the band count of each group.
   */
  private List<Integer> groupRows(LayoutCandidate cand, ScreenSpec screen,
                                  int maxHeight, int fixedWidth, int maxArea) {
    List<Integer> list = new ArrayList<Integer>();
    int count = 0;
    int currentHeight = 0;
    for (int i = 0; i < cand.rowCount; i++) {
      int h = (i == cand.rowCount - 1 && cand.yRemainder != 0)
          ? cand.yRemainder * screen.cellHeight
          : cand.yStep * screen.cellHeight;
      // If a single band already breaks a limit, it still forms a group of its own.
      if (count > 0 && (currentHeight + h > maxHeight || fixedWidth * (currentHeight + h) > maxArea)) {
        list.add(count);
        currentHeight = 0;
        count = 0;
      }
      currentHeight += h;
      count++;
    }
    if (count > 0) list.add(count);
    int sz = list.size();
    // Then each step moves one band from every earlier group to the last, while the last group
    // stays within the limits and no taller than the first. Example: seven 32 px bands with
    // maxHeight 160 pack as [5, 2]; one move gives [4, 3] (128 vs 96 px), a second would put the
    // last at 128 above the first at 96, so it stops.
    if (sz > 1) {
      int first = list.get(0);
      int last = list.get(sz - 1);
      int firstH = cand.yStep * first * screen.cellHeight;
      int lastH = (cand.yRemainder == 0)
          ? last * cand.yStep * screen.cellHeight
          : (last - 1) * cand.yStep * screen.cellHeight + cand.yRemainder * screen.cellHeight;
      int move = 0;
      for (int s = 0; s < first; s++) {
        firstH -= cand.yStep * screen.cellHeight;
        lastH += cand.yStep * (sz - 1) * screen.cellHeight;
        if (lastH > maxHeight || fixedWidth * lastH > maxArea || lastH > firstH) break;
        move++;
      }
      List<Integer> res = new ArrayList<Integer>();
      for (int i = 0; i < sz; i++) {
        if (i != sz - 1) {
          res.add(list.get(i) - move);
        } else {
          // Totals are kept: each earlier group loses move bands and the last gains exactly that
          // many.
          res.add(list.get(i) + move * (sz - 1));
        }
      }
      list = res;
    }
    return list;
  }

  /**
   * Same packing and balancing as groupRows, over vertical bands of xStep cells against maxWidth,
   * with fixedHeight driving the area check.
   */
  private List<Integer> groupColumns(LayoutCandidate cand, ScreenSpec screen,
                                     int maxWidth, int fixedHeight, int maxArea) {
    List<Integer> list = new ArrayList<Integer>();
    int count = 0;
    int currentWidth = 0;
    for (int i = 0; i < cand.columnCount; i++) {
      int w = (i == cand.columnCount - 1 && cand.xRemainder != 0)
          ? cand.xRemainder * screen.cellWidth
          : cand.xStep * screen.cellWidth;
      if (count > 0 && (currentWidth + w > maxWidth || fixedHeight * (currentWidth + w) > maxArea)) {
        list.add(count);
        currentWidth = 0;
        count = 0;
      }
      currentWidth += w;
      count++;
    }
    if (count > 0) list.add(count);
    int sz = list.size();
    if (sz > 1) {
      int first = list.get(0);
      int last = list.get(sz - 1);
      int firstW = cand.xStep * first * screen.cellWidth;
      int lastW = (cand.xRemainder == 0)
          ? last * cand.xStep * screen.cellWidth
          : (last - 1) * cand.xStep * screen.cellWidth + cand.xRemainder * screen.cellWidth;
      int move = 0;
      for (int s = 0; s < first; s++) {
        firstW -= cand.xStep * screen.cellWidth;
        lastW += cand.xStep * (sz - 1) * screen.cellWidth;
        if (lastW > maxWidth || fixedHeight * lastW > maxArea || lastW > firstW) break;
        move++;
      }
      List<Integer> res = new ArrayList<Integer>();
      for (int i = 0; i < sz; i++) {
        if (i != sz - 1) {
          res.add(list.get(i) - move);
        } else {
          res.add(list.get(i) + move * (sz - 1));
        }
      }
      list = res;
    }
    return list;
  }

  /**
   * Both lists must be non-empty, as their first elements are read unguarded; cellCount is one
   * program per row group and column group pair.
   */
  private LayoutResult buildResult(LayoutCandidate cand, ScreenSpec screen,
                                   List<Integer> rows, List<Integer> cols) {
    LayoutResult r = new LayoutResult();
    r.columns = cols.size();
    r.rows = rows.size();
    r.cellCount = r.columns * r.rows;
    r.firstColumnSize = cols.get(0);
    r.firstRowSize = rows.get(0);
    r.lastColumnSize = cols.get(cols.size() - 1);
    r.lastRowSize = rows.get(rows.size() - 1);
    r.firstColumnOffset = r.firstColumnSize * cand.xStep * screen.cellWidth;
    r.firstRowOffset = r.firstRowSize * cand.yStep * screen.cellHeight;
    // Only the last group can hold the remainder band. Example: columns [4, 3], xStep 2, cellWidth
    // 32, xRemainder 1 give a first width of 256 and a last width of 2*2*32 + 32 = 160.
    if (cand.xRemainder != 0) {
      r.lastColumnOffset = (r.lastColumnSize - 1) * cand.xStep * screen.cellWidth + cand.xRemainder * screen.cellWidth;
    } else {
      r.lastColumnOffset = r.lastColumnSize * cand.xStep * screen.cellWidth;
    }
    // A single group is both first and last, so it takes the remainder-aware width.
    if (cols.size() == 1) {
      r.firstColumnOffset = r.lastColumnOffset;
    }
    if (cand.yRemainder != 0) {
      r.lastRowOffset = (r.lastRowSize - 1) * cand.yStep * screen.cellHeight + cand.yRemainder * screen.cellHeight;
    } else {
      r.lastRowOffset = r.lastRowSize * cand.yStep * screen.cellHeight;
    }
    if (rows.size() == 1) {
      r.firstRowOffset = r.lastRowOffset;
    }
    return r;
  }

  /**
   * 选择节目按行序展示
   */
  public LayoutResult planRowsFirst(LayoutCandidate cand, ScreenSpec screen,
                                    int maxArea, int maxWidth, int maxHeight) {
    // Rows are grouped on height alone (fixedWidth 0 disables the area test); the taller of the
    // first and last row groups, in full yStep bands, becomes the fixed height so column grouping
    // enforces maxArea.
    List<Integer> rows = groupRows(cand, screen, maxHeight, 0, maxArea);
    int maxRowH = Math.max(rows.get(0), rows.get(rows.size() - 1));
    int rowEPixels = maxRowH * cand.yStep * screen.cellHeight;
    List<Integer> cols = groupColumns(cand, screen, maxWidth, rowEPixels, maxArea);
    return buildResult(cand, screen, rows, cols);
  }

  /**
   * 选择节目按列序展示
   */
  public LayoutResult planColumnsFirst(LayoutCandidate cand, ScreenSpec screen,
                                       int maxArea, int maxWidth, int maxHeight) {
    // Mirror of planRowsFirst: columns are grouped on width alone and the wider of the first and
    // last groups sets the width for the row area test.
    List<Integer> cols = groupColumns(cand, screen, maxWidth, 0, maxArea);
    int maxColW = Math.max(cols.get(0), cols.get(cols.size() - 1));
    int colEPixels = maxColW * cand.xStep * screen.cellWidth;
    List<Integer> rows = groupRows(cand, screen, maxHeight, colEPixels, maxArea);
    return buildResult(cand, screen, rows, cols);
  }

  /* ------------------------------------------------------------------ */
  /* 布局选择 & 选项选择                                                  */
  /* ------------------------------------------------------------------ */

  /**
   * 选择屏幕布局（行列组数，如 3个屏 x 4个屏,风格为 3 * 4）
   *
   * @param screen          屏幕规格
   * @param widthCellCount  x维度的屏数
   * @param heightCellCount y维度的屏数
   * @param wideCap         是否取较大的x维度上限
   * @param hasHub50d       75控制器下是否对较小分段的方案减少计数
   */
  public LayoutCandidate chooseLayout(ScreenSpec screen, int widthCellCount, int heightCellCount, boolean wideCap, boolean hasHub50d) {
    int maxStep = computeStep(screen, wideCap);
    if (maxStep > screen.cellWidth * widthCellCount) {
      maxStep = screen.cellWidth * widthCellCount;
    }
    LayoutCandidate best = null;
    // cellWidth must be positive, or this loop never ends. widthCellCount must be at least 1, or no
    // candidate is made and best stays null.
    for (int xStep = screen.cellWidth; xStep <= maxStep; xStep += screen.cellWidth) {
      // xStep here is in pixels; the new candidate goes to pickBetter as a and the current best as
      // b.
      LayoutCandidate cand = createLayout(screen, widthCellCount, heightCellCount, xStep);
      if (best == null) {
        best = cand;
      } else {
        best = pickBetter(screen, cand, best, hasHub50d);
      }
    }
    // xStep is reset to the ceiling of widthCellCount over columnCount so columns share cells
    // evenly. Example: 10 cells in 3 columns give xStep 4 and xRemainder 2.
    best.xStep = widthCellCount / best.columnCount;
    if (widthCellCount % best.columnCount > 0) {
      best.xStep++;
    }
    best.xRemainder = widthCellCount % best.xStep;
    return best;
  }

  private LayoutCandidate pickBetter(ScreenSpec screen, LayoutCandidate a, LayoutCandidate b,
                                     boolean hasHub50d) {
    // Outside "75" the fewer programs win; on a tie the larger yStep wins and an equal yStep keeps
    // b.
    if (!"75".equals(screen.controllerType)) {
      int aCount = a.columnCount * a.rowCount;
      int bCount = b.columnCount * b.rowCount;
      if (aCount == bCount) return a.yStep <= b.yStep ? b : a;
      return aCount >= bCount ? b : a;
    }
    int aCount = a.columnCount * a.rowCount;
    // With hasHub50d, a candidate whose row step or non-zero remainder is at most 10 cells counts
    // as one program fewer.
    if ((a.yStep <= 10 || (a.yRemainder <= 10 && a.yRemainder > 0)) && hasHub50d) {
      aCount--;
    }
    int bCount = b.columnCount * b.rowCount;
    if ((b.yStep <= 10 || (b.yRemainder <= 10 && b.yRemainder > 0)) && hasHub50d) {
      bCount--;
    }
    if (aCount != bCount) return aCount >= bCount ? b : a;
    // On a tie the smaller xStep wins, unless a.yStep is at most 12 while b.yStep exceeds 12, when
    // a is returned. From chooseLayout a always has the larger xStep, so this branch keeps the
    // earlier best.
    if (a.yStep > 12 || b.yStep <= 12) {
      if (a.xStep > b.xStep) return b;
      return a;
    }
    return a;
  }

  private LayoutCandidate createLayout(ScreenSpec screen, int widthCellCount, int heightCellCount,
                                       int xStep) {
    int base = screen.cellHeight;
    LayoutCandidate cand = new LayoutCandidate();
    cand.columnCount = screen.cellWidth * widthCellCount / xStep;
    if (screen.cellWidth * widthCellCount % xStep > 0) cand.columnCount++;

    // The row step starts at 65536 / xStep pixels, is rounded down to whole cells (at least one),
    // then capped at 12 cells for "75", 16 for "08", 8 otherwise, and at the screen height.
    int yStep = 65536 / xStep;
    if (yStep > screen.cellHeight) yStep -= yStep % screen.cellHeight;
    if (yStep < screen.cellHeight) yStep = screen.cellHeight;
    if ("75".equals(screen.controllerType)) {
      if (yStep > screen.cellHeight * 12) yStep = screen.cellHeight * 12;
    } else if ("08".equals(screen.controllerType)) {
      if (yStep > screen.cellHeight * 16) yStep = screen.cellHeight * 16;
    } else {
      if (yStep > screen.cellHeight * 8) yStep = screen.cellHeight * 8;
    }
    if (yStep > screen.cellHeight * heightCellCount) {
      yStep = screen.cellHeight * heightCellCount;
    }
    cand.rowCount = screen.cellHeight * heightCellCount / yStep;
    // An uneven height rebalances bands to the ceiling of heightCellCount over rowCount. Example:
    // 32x16 px cells, 10 by 20 cells, xStep 64, "08": 5 columns, yStep 1024 capped to 256 px, 320
    // px needs 2 rows, rebalanced to 10 cells, giving xStep 2, yStep 10, remainders 0.
    if (screen.cellHeight * heightCellCount % yStep > 0) {
      cand.rowCount++;
      int avg = heightCellCount % cand.rowCount > 0
          ? (heightCellCount / cand.rowCount + 1)
          : heightCellCount / cand.rowCount;
      yStep = avg * base;
    }
    cand.xStep = xStep / screen.cellWidth;
    cand.yStep = yStep / base;
    cand.xRemainder = widthCellCount % cand.xStep;
    cand.yRemainder = heightCellCount % cand.yStep;
    return cand;
  }

  /**
   * 根据硬件状态和内容复杂度选择生成哪种自动框架（性能优先/成本优先）
   *
   * @param input            规划输入
   * @param screen           屏幕规格
   * @param columns          x维度的屏数
   * @param rows             y维度的屏数
   * @param dualMode         为true时直接启用全部方案
   */
  public PlanOptions selectOptions(PlanInput input, ScreenSpec screen,
                                   int columns, int rows, boolean dualMode) {
    PlanOptions optionSet = new PlanOptions();

    // Here both options are enabled and both preferred flags copy hasSpare, without size or hub
    // checks.
    if (input.bypassPlan) {
      optionSet.cost.enabled = true;
      optionSet.cost.preferred = input.hasSpare;
      optionSet.performance.enabled = true;
      optionSet.performance.preferred = input.hasSpare;
      return optionSet;
    }

    int totalWidth = screen.cellWidth * columns;
    int totalHeight = screen.cellHeight * rows;

    if (input.maxArea < totalWidth * totalHeight
        || input.maxWidth < totalWidth
        || input.maxHeight < totalHeight) {
      return optionSet;
    }

    // Checked after the size limits, so dualMode cannot enable options for an oversized canvas.
    if (dualMode || (input.hubType == HubType.Empty && input.hasSpare)) {
      optionSet.cost.enabled = true;
      optionSet.cost.preferred = true;
      optionSet.performance.enabled = true;
      optionSet.performance.preferred = true;
      return optionSet;
    }

    // A model code starting with D that fits the Extremity limits and has hub support gets cost
    // unpreferred; otherwise a canvas over the BestCost limits gets it preferred only with a
    // spare, and one within them gets it unpreferred only with hub support.
    if (input.modelCode.toUpperCase().startsWith("D")
        && !isCanvasFull(screen, columns, rows, OptimizeMode.Extremity)
        && hubSupports(input, screen, rows)) {
      optionSet.cost.enabled = true;
      optionSet.cost.preferred = false;
    } else if (isCanvasFull(screen, columns, rows, OptimizeMode.BestCost)) {
      if (input.hasSpare) {
        optionSet.cost.enabled = true;
        optionSet.cost.preferred = true;
      }
    } else {
      if (hubSupports(input, screen, rows)) {
        optionSet.cost.enabled = true;
        optionSet.cost.preferred = false;
      }
    }

    // Performance follows the same pattern against the smaller BestPerformance width caps, without
    // the model-code branch.
    if (isCanvasFull(screen, columns, rows, OptimizeMode.BestPerformance)) {
      if (input.hasSpare) {
        optionSet.performance.enabled = true;
        optionSet.performance.preferred = true;
      }
    } else if (hubSupports(input, screen, rows)) {
      optionSet.performance.enabled = true;
      optionSet.performance.preferred = false;
    }

    return optionSet;
  }

  /**
   * A matching hub covers one row each, while a Hub50 covers 8 rows under "08", 5 under "75" and 4
   * under "other"; any other combination fails. Example: 12 rows on "75" with three Hub50 pass, as
   * 3 * 5 = 15 >= 12.
   */
  private boolean hubSupports(PlanInput input, ScreenSpec screen, int rows) {
    if (input.hubType == HubType.Empty) return false;
    if (screen.controllerType.equals("08")) {
      if (input.hubType == HubType.Hub08 && input.hubCount >= rows) return true;
      if (input.hubType == HubType.Hub50 && input.hubCount * 8 >= rows) return true;
    }
    if (screen.controllerType.equals("75")) {
      if (input.hubType == HubType.Hub75 && input.hubCount >= rows) return true;
      if (input.hubType == HubType.Hub50 && input.hubCount * 5 >= rows) return true;
    }
    if (screen.controllerType.equals("other")) {
      if (input.hubType == HubType.Hub50 && input.hubCount * 4 >= rows) return true;
    }
    return false;
  }

  /**
   * True when the canvas exceeds the mode's limits: too many cell rows (16 for "08", 10 for "75",
   * 8 otherwise), wider than the pixel cap, or over maxPixelSum pixels. Example: pitch 4,
   * BestCost, five 64 px cells give width 320, over the 256 cap.
   */
  private boolean isCanvasFull(ScreenSpec screen, int columns, int rows, OptimizeMode mode) {
    int width = screen.cellWidth * columns;
    int height = screen.cellHeight * rows;
    int maxPixelSum = 65536;
    // Extremity applies only from pitch 10 upward (122880 pixels, width 1024). Smaller screens
    // fall back to BestCost.
    if (mode == OptimizeMode.Extremity) {
      if (screen.pitch < 10.0d) {
        mode = OptimizeMode.BestCost;
      } else {
        maxPixelSum = 122880;
      }
    }

    int maxDim;
    if (mode == OptimizeMode.Extremity) {
      maxDim = 1024;
    } else if (screen.pitch <= 3.0d) {
      // These caps match computeStep: BestPerformance takes the smaller and BestCost the larger
      // value of each pitch band.
      maxDim = (mode == OptimizeMode.BestPerformance) ? 64 : 128;
    } else if (screen.pitch < 10.0d) {
      maxDim = (mode == OptimizeMode.BestPerformance) ? 128 : 256;
    } else {
      maxDim = (mode == OptimizeMode.BestPerformance) ? 256 : 384;
    }
    // Raised to one cell so a single column never counts as too wide on its own.
    if (maxDim < screen.cellWidth) maxDim = screen.cellWidth;

    if (screen.controllerType.equals("08")) {
      if (rows > 16 || width > maxDim || width * height > maxPixelSum) return true;
      return false;
    }
    if (screen.controllerType.equals("75")) {
      if (rows > 10 || width > maxDim || width * height > maxPixelSum) return true;
      return false;
    }
    if (rows > 8 || width > maxDim || width * height > maxPixelSum) return true;
    return false;
  }
}
