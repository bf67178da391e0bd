/*
 * BigViewFactory reads only the title, which serves as both the button text and the key into the
 * action map.
 */
package sdk.tfun.com.shwebview.view;

/**
 * 悬浮菜单的一项：标题和跳转地址
 */
public class FloatItem {

	private String title;
	private String url;

	public FloatItem(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}
}
