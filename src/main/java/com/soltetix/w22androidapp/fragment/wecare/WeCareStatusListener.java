/*
 * Callbacks a following list uses to tell its host whether more users can be added.
 */
package com.soltetix.w22androidapp.fragment.wecare;

public interface WeCareStatusListener {
	/**添加关注的提示框：告诉用户目前没有其他的  用户需要继续新增*/
	public void noMoreFriendsFollowing();
	/**添加关注的提示框：告诉用户目前有其他的  用户需要继续新增*/
	public void moreFriendsFollowing();
}
