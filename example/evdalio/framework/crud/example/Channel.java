package evdalio.framework.crud.example;

import java.util.List;
import java.util.Objects;

import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import evdalio.core.datadict.annotation.DataField;
import evdalio.core.utilities.bean.SuperPojo;

/**
 * An example entity: a channel that articles are linked to. Finds don't load its articles.
 */
@Table(name = "CHANNEL")
public class Channel extends SuperPojo {

	private Long id;
	private String name;
	private List<Article> articles;

	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The inverse side of Article.channels. Because queries are disabled, a find of a channel
	 * returns it with articles left null.
	 */
	@ManyToMany(mappedBy = "channels")
	@DataField(disableQuery = true)
	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	/**
	 * Equality uses the id only, like the other entities.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Channel && Objects.equals(id, ((Channel) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
