/*
 * Package-private contract that ClearEditText implements to show and hide its clear button.
 */
package com.cysaro.view;

interface EdtInterface {

	/**隐藏按钮**/
	public void hideBtn();

	/**显示按钮**/
	public void showBtn();

}
