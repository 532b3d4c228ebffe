/*
 * Factory interface whose createHolder supplies a BannerHolder of type VH.
 */
package com.milavia.joga.view.banner.a;

/**
 * 创建BannerHolder的泛型接口
 */

public interface HolderCreator<VH extends BannerHolder> {

    VH createHolder();
}
