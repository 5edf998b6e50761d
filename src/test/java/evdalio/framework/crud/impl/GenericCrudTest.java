/*
 * Checks each CRUD operation and the rules beneath them against a database read back with raw SQL.
 * @Before builds a new CrudKernel for every test, so the database, numbering and interceptors
 * start empty, and expected keys such as 1 and 2 rely on that. The helper create() always adds
 * comments "a" and "b" and a detail, so an article's comments take two consecutive keys. The
 * helper rows() appends "order by 1" and prints the executor's rows. Their keys are sorted
 * case-insensitively, so "{ARTICLE_ID=1, ID=1}" appears whatever the select order.
 */
package evdalio.framework.crud.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import evdalio.core.dao.DAOInterceptorType;
import evdalio.core.dao.DAOOperation;
import evdalio.core.dao.exception.DAOException;
import evdalio.framework.crud.example.Article;
import evdalio.framework.crud.example.ArticleDetail;
import evdalio.framework.crud.example.Channel;
import evdalio.framework.crud.example.Comment;
import evdalio.framework.crud.example.CrudKernel;
import evdalio.framework.crud.exception.CrudRuntimeException;

/**
 * The library's operations, and the rules they rest on, through the example's wiring on a new database.
 */
public class GenericCrudTest {

	private CrudKernel kernel;
	private GenericCrudDefaultService<Object> crud;

	@Before
	public void wire() {
		// An unnamed H2 memory database lives on this kernel's own connection, so no test sees
		// another's rows.
		kernel = new CrudKernel(CrudKernel.DEFAULT_URL);
		crud = kernel.crudService;
	}

	// ---------- the operations ----------

	@Test
	public void createNumbersStampsAndInsertsRowChildrenAndJoinRows() throws Exception {
		Article created = create("First", "1;2");
		assertEquals(Long.valueOf(1), created.getId());
		assertNotNull(created.getCreatedAt());
		assertEquals("[{ID=1, TITLE=First}]", rows("select ID, TITLE from ARTICLE"));
		// Article 1's two comments take keys 1 and 2, and both point back to it.
		assertEquals("[{ARTICLE_ID=1, ID=1}, {ARTICLE_ID=1, ID=2}]", rows("select ID, ARTICLE_ID from ARTICLE_COMMENT"));
		assertEquals("[{ARTICLE_ID=1, ID=1}]", rows("select ID, ARTICLE_ID from ARTICLE_DETAIL"));
		assertEquals("[{ARTICLE_ID=1, CHANNEL_ID=1}, {ARTICLE_ID=1, CHANNEL_ID=2}]", rows("select * from ARTICLE_CHANNEL"));
	}

	@Test
	public void findLoadsRelationsAndRebuildsChannelIds() throws Exception {
		create("First", "1;2");
		Article found = find(1);
		assertEquals("First", found.getTitle());
		assertEquals("[1:'a', 2:'b']", found.getComments().toString());
		assertEquals("1:'About First'", found.getDetail().toString());
		assertEquals(2, found.getChannels().size());
		assertEquals("1;2", found.getChannelIds());
		// Found directly, the detail does load its article, and with it that article's comments.
		ArticleDetail detail = (ArticleDetail) crud.find(new ArticleDetail(1L, null));
		assertEquals("[1:'a', 2:'b']", detail.getArticle().getComments().toString());
		// Hooks added after construction run on later operations. Throwing from beforeGenericFind
		// makes find fail, and the flag read afterwards must be false.
		kernel.daoInterceptorManager.registerDefaultInterceptor(new GenericInterceptorDefaultSupport<Object>() {
			@Override
			public void beforeGenericFind(Object obj) throws DAOException {
				throw new DAOException("refused");
			}
		});
		try {
			find(1);
			fail();
		} catch (CrudRuntimeException e) {
			assertFalse(GenericInterceptorDefaultSupport.genericEventFlags.get());
		}
	}

	@Test
	public void updateMergesOnlyModifiedFields() throws Exception {
		create("First", "1;2");
		// channelIds "3" is set but not listed as modified, so the links "1;2" and the comments
		// are unchanged.
		Article change = article(1L, "Edited", "3");
		change.setModifiedFields(new ArrayList<String>(Arrays.asList("title")));
		crud.update(change);
		Article found = find(1);
		assertEquals("Edited", found.getTitle());
		assertEquals("1;2", found.getChannelIds());
		assertEquals("[1:'a', 2:'b']", found.getComments().toString());
	}

	@Test
	public void mergeDeletesStoredChildrenLeftOut() throws Exception {
		create("First", "1;2");
		Article whole = find(1);
		// Drops comment 2 ('b'), which merge must then delete from ARTICLE_COMMENT.
		whole.getComments().remove(1);
		crud.merge(whole);
		assertEquals("[1:'a']", find(1).getComments().toString());
		assertEquals("[{ID=1}]", rows("select ID from ARTICLE_COMMENT"));
	}

	@Test
	public void deleteRemovesStoredCopyAndWhatItOwns() throws Exception {
		create("First", "1;2");
		crud.delete(new Article(1L));
		assertNull(crud.find(new Article(1L)));
		// One union checks that no comment, detail or join row of the article is left.
		assertEquals("[]", rows("select ID from ARTICLE_COMMENT union select ID from ARTICLE_DETAIL"
				+ " union select ARTICLE_ID from ARTICLE_CHANNEL"));
		// The three channels survive, because deleting an article removes only the links to them.
		assertEquals("[{C=3}]", rows("select count(*) C from CHANNEL"));
	}

	@Test
	public void saveUpdatesStoredAndCreatesNew() throws Exception {
		create("First", "1;2");
		Article stored = article(1L, "Saved", "1;2");
		stored.setModifiedFields(new ArrayList<String>(Arrays.asList("title")));
		crud.save(stored);
		// Created with the next key, 2.
		crud.save(article(null, "New", "3"));
		assertEquals("[{ID=1, TITLE=Saved}, {ID=2, TITLE=New}]", rows("select ID, TITLE from ARTICLE"));
	}

	@Test
	public void loadListMatchesCriteriaAndNullCriteriaGivesNull() throws Exception {
		create("First", "1");
		create("Second", "2");
		Comment criteria = new Comment();
		criteria.setArticle(new Article(2L));
		// Article 1 took comments 1 and 2, so article 2's are 3 and 4.
		assertEquals("[3:'a', 4:'b']", kernel.batchService.loadList("Comment", criteria).toString());
		assertNull(kernel.batchService.loadList("Comment", null));
	}

	@Test
	public void batchUpdateFollowsEachBeanStatus() throws Exception {
		create("First", "1");
		Comment inserted = comment(10L, "new", null);
		Comment modified = comment(1L, "changed", "MODIFIED");
		Comment deleted = comment(2L, "b", "DELETED");
		Comment unknown = comment(3L, "unknown", "OTHER");
		// Comment 10 has a null status and is inserted, comment 1 is updated and comment 2
		// deleted. Comment 3 with the unknown status "OTHER" is neither stored nor an error, and
		// the non-bean string is skipped.
		kernel.batchService.update(new ArrayList<Object>(Arrays.asList(inserted, modified, deleted, unknown, "not a bean")));
		assertEquals("[{ID=1, TEXT=changed}, {ID=10, TEXT=new}]", rows("select ID, TEXT from ARTICLE_COMMENT"));
	}

	@Test
	public void lifecycleRegistersTheSpreadInterceptor() throws Exception {
		Article article = article(1L, "First", "2;3");
		// Runs only the BEFORE INSERT hooks, with no database write, to show that the registered
		// interceptor turns "2;3" into channels 2 and 3.
		kernel.daoInterceptorManager.runInterceptor(article, DAOOperation.INSERT, DAOInterceptorType.BEFORE);
		assertEquals(Arrays.asList(2L, 3L), Arrays.asList(article.getChannels().get(0).getId(),
				article.getChannels().get(1).getId()));
	}

	@Test
	public void spreadIdsReplaceJoinRowsOnUpdate() throws Exception {
		create("First", "1;2");
		Article change = article(1L, null, "2;3");
		change.setModifiedFields(new ArrayList<String>(Arrays.asList("channelIds")));
		crud.update(change);
		assertEquals("[{ARTICLE_ID=1, CHANNEL_ID=2}, {ARTICLE_ID=1, CHANNEL_ID=3}]", rows("select * from ARTICLE_CHANNEL"));
		assertEquals("2;3", find(1).getChannelIds());
		// With channelIds still listed as modified, null removes every join row of the article.
		change.setChannelIds(null);
		crud.update(change);
		assertEquals("[]", rows("select * from ARTICLE_CHANNEL"));
	}

	// ---------- the rules the operations rest on ----------

	@Test
	public void partialUpdateKeepsChildrenLeftOutAndInsertsNewOnes() throws Exception {
		create("First", "1");
		// Only text is modified, so comment 1 keeps its article.
		Comment changed = new Comment(1L, "changed");
		changed.setModifiedFields(new ArrayList<String>(Arrays.asList("text")));
		Article change = article(1L, null, null);
		change.setComments(new ArrayList<Comment>(Arrays.asList(changed, new Comment(null, "added"))));
		change.setModifiedFields(new ArrayList<String>(Arrays.asList("comments")));
		// Comment 2, which this list leaves out, survives a partial update, unlike a merge. The
		// new comment gets key 3.
		crud.update(change);
		assertEquals("[{ARTICLE_ID=1, ID=1, TEXT=changed}, {ARTICLE_ID=1, ID=2, TEXT=b}, {ARTICLE_ID=1, ID=3, TEXT=added}]",
				rows("select * from ARTICLE_COMMENT"));
	}

	@Test
	public void cascadeSkipsDisabledFieldsAndEntitiesOnThePath() throws Exception {
		create("First", "1;2");
		// A detail reached through its article does not load the article again, and a channel's
		// articles stay unloaded because of disableQuery.
		assertNull(find(1).getDetail().getArticle());
		Channel criteria = new Channel();
		criteria.setId(1L);
		assertNull(((Channel) crud.find(criteria)).getArticles());
	}

	@Test
	public void cacheHitReturnsTheCachedCopy() throws Exception {
		create("First", "1;2");
		Article cached = article(1L, "Cached", null);
		// Stored under the checkpoint for ARTICLE. Article.equals compares ids, so new Article(1L)
		// finds it, and assertSame shows that find returns the cached object itself, not the row
		// with title First.
		kernel.cacheManager.put(cached, "PO_CACHE_ARTICLE");
		assertSame(cached, crud.find(new Article(1L)));
	}

	@Test
	public void autoGenerationFillsOnlyEmptyFields() throws Exception {
		create("First", "1");
		Article given = article(50L, "Given", "1");
		// A preset timestamp is kept, not replaced by the generated one.
		given.setCreatedAt(new Timestamp(0));
		crud.create(given);
		assertEquals("[{CREATED_AT=1970-01-01 00:00:00.0, ID=50}]",
				rows("select ID, CREATED_AT from ARTICLE where TITLE = 'Given'"));
		// The given key 50 does not advance the numbering, so the next generated key is 2.
		assertEquals(Long.valueOf(2), ((Article) crud.create(article(null, "Third", "1"))).getId());
	}

	@Test
	public void spreadIdThatIsNotANumberFails() throws Exception {
		try {
			create("First", "1;x");
			fail();
		} catch (CrudRuntimeException e) {
			// Not even the ARTICLE row is left after the failure.
			assertEquals("[]", rows("select * from ARTICLE"));
		}
	}

	private Article create(String title, String channelIds) throws Exception {
		Article article = article(null, title, channelIds);
		article.setComments(new ArrayList<Comment>(Arrays.asList(new Comment(null, "a"), new Comment(null, "b"))));
		article.setDetail(new ArticleDetail(null, "About " + title));
		return (Article) crud.create(article);
	}

	private Article article(Long id, String title, String channelIds) {
		Article article = new Article(id);
		article.setTitle(title);
		article.setChannelIds(channelIds);
		return article;
	}

	private Comment comment(Long id, String text, String beanStatus) {
		Comment comment = new Comment(id, text);
		comment.setArticle(new Article(1L));
		comment.setBeanStatus(beanStatus);
		return comment;
	}

	private Article find(long id) throws Exception {
		return (Article) crud.find(new Article(id));
	}

	private String rows(String sql) throws Exception {
		// "order by 1" keeps the order of the printed rows stable.
		return kernel.daoExecutor.query(sql + " order by 1").toString();
	}
}
