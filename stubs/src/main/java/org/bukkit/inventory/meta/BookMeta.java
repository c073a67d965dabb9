// Stand-in for the game server's book meta: pages, author and title.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Equality ignores pages, author and title, so differing books stack here, unlike on the server.
 */
public class BookMeta extends ItemMeta {
	private List<String> pages = new ArrayList<String>();
	private String author;
	private String title;

	public void addPage(String... newPages) { pages.addAll(Arrays.asList(newPages)); }
	public void setAuthor(String author) { this.author = author; }
	public void setTitle(String title) { this.title = title; }

	@Override
	public BookMeta clone() {
		BookMeta copy = (BookMeta) super.clone();
		copy.pages = new ArrayList<String>(pages);
		return copy;
	}

	@Override
	public String toString() {
		return super.toString() + " (" + pages.size() + " pages)";
	}
}
