/*
 * The one-to-one partner of Article, stored in ARTICLE_DETAIL with the owning article's key in
 * ARTICLE_ID. Article's cascade creates and deletes it with its article. When it is loaded through
 * its article, its article property stays null, but a direct find of the detail loads the article.
 */
package evdalio.framework.crud.example;

import java.util.Objects;

import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import evdalio.core.datadict.annotation.AutoGenerator;
import evdalio.core.utilities.bean.SuperPojo;

/**
 * An example entity: the body of an article, holding the article's key.
 */
@Table(name = "ARTICLE_DETAIL")
public class ArticleDetail extends SuperPojo {

	private Long id;
	private String body;
	private Article article;

	public ArticleDetail() {
	}

	public ArticleDetail(Long id, String body) {
		this.id = id;
		this.body = body;
	}

	@Id
	@AutoGenerator(generator = "numberSystem", key = "detail")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The owning side of Article.detail, which is mapped by this property.
	 */
	@OneToOne
	@JoinColumn(name = "ARTICLE_ID")
	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ArticleDetail && Objects.equals(id, ((ArticleDetail) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		// The tests compare against this form, e.g. "1:'About First'".
		return id + ":'" + body + "'";
	}
}
