/*
 * A comment row in ARTICLE_COMMENT. It is numbered under the "comment" key on create and tied to
 * its article by ARTICLE_ID. Article.comments maps it by this article property, so saving a
 * comment with only an article key is enough to attach it.
 */
package evdalio.framework.crud.example;

import java.util.Objects;

import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import evdalio.core.datadict.annotation.AutoGenerator;
import evdalio.core.utilities.bean.SuperPojo;

/**
 * An example entity: a comment that its article owns.
 */
@Table(name = "ARTICLE_COMMENT")
public class Comment extends SuperPojo {

	private Long id;
	private String text;
	private Article article;

	public Comment() {
	}

	public Comment(Long id, String text) {
		this.id = id;
		this.text = text;
	}

	/**
	 * Keys are counted across all articles: article 1's two comments take 1 and 2, so a second
	 * article's comments start at 3.
	 */
	@Id
	@AutoGenerator(generator = "numberSystem", key = "comment")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The batch loadList can match on this property alone, e.g. a criteria whose article is new
	 * Article(3L) returns article 3's comments.
	 */
	@ManyToOne
	@JoinColumn(name = "ARTICLE_ID")
	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Comment && Objects.equals(id, ((Comment) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		// The tests and Main compare against this "id:'text'" form.
		return id + ":'" + text + "'";
	}
}
