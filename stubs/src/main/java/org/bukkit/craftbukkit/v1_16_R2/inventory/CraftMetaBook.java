// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftMetaBook): a book's title, author and pages.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;

public class CraftMetaBook extends CraftMetaItem implements BookMeta {
	private String title;
	private String author;
	private List<String> pages = new ArrayList<>();

	CraftMetaBook(CraftMetaItem meta) {
		super(meta);
		if (meta instanceof CraftMetaBook book) {
			title = book.title;
			author = book.author;
			pages.addAll(book.pages);
		}
	}

	@Override
	boolean applicableTo(Material type) {
		return type == Material.WRITABLE_BOOK || type == Material.WRITTEN_BOOK;
	}

	@Override
	boolean isEmpty() {
		return super.isEmpty() && title == null && author == null && pages.isEmpty();
	}

	@Override
	boolean fieldsEqual(CraftMetaItem that) {
		if (that instanceof CraftMetaBook book) {
			return super.fieldsEqual(that) && Objects.equals(title, book.title) && Objects.equals(author, book.author) && pages.equals(book.pages);
		}
		return super.fieldsEqual(that) && title == null && author == null && pages.isEmpty();
	}

	@Override
	public int hashCode() {
		return title == null && author == null && pages.isEmpty() ? super.hashCode() : super.hashCode() * 61 + Objects.hash(title, author, pages);
	}

	@Override
	public CraftMetaBook clone() {
		CraftMetaBook copy = (CraftMetaBook) super.clone();
		copy.pages = new ArrayList<>(pages);
		return copy;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean setTitle(String title) {
		this.title = title;
		// Always true here, whereas CraftBukkit returns false and keeps the old title when the new
		// one is over its length limit.
		return true;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public List<String> getPages() {
		return new ArrayList<>(pages);
	}

	@Override
	public void setPages(String... pages) {
		setPages(Arrays.asList(pages));
	}

	@Override
	public void setPages(List<String> pages) {
		this.pages = new ArrayList<>();
		for (String page : pages) {
			addPage(page);
		}
	}

	@Override
	public void addPage(String... pages) {
		for (String page : pages) {
			// No page limit and no cut of long pages here, unlike CraftBukkit.
			this.pages.add(page == null ? "" : page);
		}
	}
}
