package cn.fenvinor.simplifycolorprogram;

/**
 * 节目边框变化
 */
public interface IProgramBorderChange {
    /**
     * 边框变化接口
     *
     * @param isArea   是否区域
     * @param areIndex 区域下标
     */
    void borderChange(boolean isArea, int areIndex);
}
