/*
 * Runs one scripted pass in which each step relies on the keys and rows left by the steps before
 * it. The kernel numbers from 1, so articles 1 and 2 with comments 1–3 come first. Article 2 is
 * deleted later, and the next new article still gets key 3 and comment 4, which the batch step
 * then deletes. Every step prints what is stored afterwards. The last two lines show calls that
 * give null instead of data.
 */
package evdalio.framework.crud.example;

import java.util.ArrayList;
import java.util.Arrays;

import evdalio.framework.crud.impl.GenericBatchCrudDefaultService;
import evdalio.framework.crud.impl.GenericCrudDefaultService;

/**
 * Runs every operation of the library on the example entities and prints what it reads back. The
 * database is the system property crud.jdbc.url, by default a new in-memory one.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		CrudKernel kernel = new CrudKernel(System.getProperty("crud.jdbc.url", CrudKernel.DEFAULT_URL));
		GenericCrudDefaultService<Object> crud = kernel.crudService;
		GenericBatchCrudDefaultService<Object> batch = kernel.batchService;

		// Gets article 1, comments 1 and 2, detail 1, and join rows (1,1) and (1,2).
		Article created = (Article) crud.create(article(null, "First", "1;2", new Comment(null, "Nice"),
				new Comment(null, "Thanks")));
		// Gets article 2, comment 3 and detail 2, linked to channel 3.
		crud.create(article(null, "Second", "3", new Comment(null, "Hello")));
		System.out.println("create: id " + created.getId() + ", created " + created.getCreatedAt());
		System.out.println("create: channel links " + kernel.daoExecutor.query("select * from ARTICLE_CHANNEL"));

		System.out.println("find: " + crud.find(new Article(1L)));
		System.out.println("find: " + crud.find(new Article(2L)));

		// Listing only "title" as modified means the null channelIds is not applied, so the links
		// "1;2" stay.
		Article title = article(1L, "First, edited", null);
		title.setModifiedFields(new ArrayList<String>(Arrays.asList("title")));
		crud.update(title);
		// Replaces article 2's join rows with channels 2 and 3, while its null title is left out
		// of the update.
		Article links = article(2L, null, "2;3");
		links.setModifiedFields(new ArrayList<String>(Arrays.asList("channelIds")));
		crud.update(links);
		System.out.println("update title: " + crud.find(new Article(1L)));
		System.out.println("update channelIds: " + crud.find(new Article(2L)));

		// Merge works on a fully loaded article. Dropping index 1 removes comment 2, and merge
		// deletes stored children that are left out.
		Article whole = (Article) crud.find(new Article(1L));
		whole.getComments().remove(1);
		whole.getComments().get(0).setText("Nice, merged");
		crud.merge(whole);
		System.out.println("merge without comment 2: " + crud.find(new Article(1L)));

		// The following find prints null. Comment 3, detail 2 and the join rows of article 2 go
		// with it.
		crud.delete(new Article(2L));
		System.out.println("delete 2: " + crud.find(new Article(2L)) + ", comment rows "
				+ kernel.daoExecutor.query("select ID from ARTICLE_COMMENT"));

		Article saved = article(1L, "First, saved", null);
		saved.setModifiedFields(new ArrayList<String>(Arrays.asList("title")));
		// An article with a key is updated in place, just as update would do with "title"
		// modified.
		crud.save(saved);
		// A null key makes save create the article. It gets key 3 because 2 was already used, and
		// its comment gets key 4.
		crud.save(article(null, "Third", "1;3", new Comment(null, "Saved new")));
		System.out.println("save existing: " + crud.find(new Article(1L)));
		System.out.println("save new: " + crud.find(new Article(3L)));

		Comment byArticle = new Comment();
		byArticle.setArticle(new Article(3L));
		// Matches comment 4, whose ARTICLE_ID is 3.
		System.out.println("loadList comments of 3: " + batch.loadList("Comment", byArticle));
		Article byTitle = new Article();
		byTitle.setTitle("First, saved");
		System.out.println("loadList title 'First, saved': " + batch.loadList("Article", byTitle));

		Comment inserted = comment(100L, "Batch insert", 1L, null);
		Comment modified = comment(1L, "Batch modify", 1L, "MODIFIED");
		Comment deleted = comment(4L, null, 3L, "DELETED");
		// The null status inserts comment 100 with its given key, "MODIFIED" rewrites comment 1,
		// and "DELETED" removes comment 4.
		batch.update(new ArrayList<Object>(Arrays.asList(inserted, modified, deleted)));
		System.out.println("batch update: comment rows " + kernel.daoExecutor.query("select * from ARTICLE_COMMENT"));

		// Null criteria give null rather than every row, and an unknown key also gives null.
		System.out.println("mistake, loadList without criteria: " + batch.loadList("Comment", null));
		System.out.println("mistake, find of a key that isn't stored: " + crud.find(new Article(99L)));
	}

	private static Article article(Long id, String title, String channelIds, Comment... comments) {
		Article article = new Article(id);
		article.setTitle(title);
		article.setChannelIds(channelIds);
		// Only articles built with comments get a detail, so the partial updates above carry
		// neither.
		if (comments.length > 0) {
			article.setComments(new ArrayList<Comment>(Arrays.asList(comments)));
			article.setDetail(new ArticleDetail(null, "About " + title));
		}
		return article;
	}

	private static Comment comment(Long id, String text, Long articleId, String beanStatus) {
		Comment comment = new Comment(id, text);
		// The article is given by key alone; that is all the ARTICLE_ID column needs.
		comment.setArticle(new Article(articleId));
		comment.setBeanStatus(beanStatus);
		return comment;
	}
}
