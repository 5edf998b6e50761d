/*
 * The root entity that the library's examples and tests create, read, update, merge and delete.
 * Its mapping annotations steer the library. ARTICLE_COMMENT and ARTICLE_DETAIL hold this
 * article's key in their ARTICLE_ID columns, and ARTICLE_CHANNEL holds the channel links. Equality
 * and hashing use only the id, so a bare new Article(1L) stands for the stored article 1 in
 * lookups and criteria.
 */
package evdalio.framework.crud.example;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import evdalio.core.datadict.annotation.AutoGenerator;
import evdalio.core.datadict.annotation.DataField;
import evdalio.core.utilities.bean.SuperPojo;

/**
 * An example entity: numbered and time-stamped on create, with comments, a detail, and channels
 * linked through the ";"-separated channelIds.
 */
@Table(name = "ARTICLE")
public class Article extends SuperPojo {

	private Long id;
	private String title;
	private Timestamp createdAt;
	private String channelIds;
	private List<Channel> channels;
	private List<Comment> comments;
	private ArticleDetail detail;

	public Article() {
	}

	public Article(Long id) {
		this.id = id;
	}

	/**
	 * The key is filled only when it is null. The tests show that a given id of 50 is kept, and
	 * that the next generated key is still 2.
	 */
	@Id
	@AutoGenerator(generator = "numberSystem", key = "article")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * No generator is named, yet the tests show the value filled on create when it is null and
	 * kept when it is set.
	 */
	@AutoGenerator
	@Column(name = "CREATED_AT")
	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	@Transient
	@DataField(adviser = "spread:channels")
	public String getChannelIds() {
		return channelIds;
	}

	public void setChannelIds(String channelIds) {
		this.channelIds = channelIds;
	}

	@ManyToMany
	@JoinTable(name = "ARTICLE_CHANNEL", joinColumns = @JoinColumn(name = "ARTICLE_ID", referencedColumnName = "id"),
			inverseJoinColumns = @JoinColumn(name = "CHANNEL_ID", referencedColumnName = "id"))
	public List<Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

	/**
	 * The inverse side: each Comment's article property, stored as ARTICLE_ID, owns the link.
	 */
	@OneToMany(mappedBy = "article")
	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	@OneToOne(mappedBy = "article", cascade = CascadeType.ALL)
	public ArticleDetail getDetail() {
		return detail;
	}

	public void setDetail(ArticleDetail detail) {
		this.detail = detail;
	}

	/**
	 * Two articles whose ids are both null are equal, so only keyed articles should be compared or
	 * cached.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Article && Objects.equals(id, ((Article) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		// Main prints through this method, and each comment and the detail print in their own
		// "id:'text'" form.
		return "Article " + id + " '" + title + "' created " + createdAt + ", channelIds " + channelIds + ", comments "
				+ comments + ", detail " + detail;
	}
}
