/*
 * Holds one parsed feed item, turning raw element text into a URL and a Date as the setters get
 * it. The feed parsers call the setters, lists of items sort with compareTo, and the Parcelable
 * pair carries an item between screens. writeToParcel and the private constructor must keep the
 * same order: the bundle first, then link, head and category.
 */
package es.sw.viva.share.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One RSS item. Its natural order is newest first; a message without a date goes after the dated
 * ones.
 */
public class Message implements Parcelable, Comparable<Message> {

	/**
	 * RFC 822 dates as RSS 2.0 writes them in pubDate, e.g. "Tue, 03 Jun 2008 11:05:30 GMT".
	 */
	private static final String PUB_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

	private String title;
	private URL link;
	private String description;
	private Date date;
	private String category;
	private String head;
	private String channelParentImageUrl;

	public Message() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public URL getLink() {
		return link;
	}

	/**
	 * A malformed address throws an unchecked exception, which fails the parse of the feed.
	 */
	public void setLink(String link) {
		try {
			// Whitespace around the address, common in feed text, is trimmed first; a null link
			// throws a NullPointerException, not the wrapped exception.
			this.link = new URL(link.trim());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Parses the pubDate text; a date in another format throws an unchecked exception.
	 */
	public void setDate(String date) {
		try {
			// Locale.US lets English day and month names parse on devices in other languages; a
			// new formatter per call means no SimpleDateFormat, which is not thread-safe, is
			// shared.
			this.date = new SimpleDateFormat(PUB_DATE_FORMAT, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public String getDateFormated() {
		// Null when no date was parsed, so callers must handle a missing date.
		return (this.date != null) ? Utilities.getDateFormated(this.date) : null;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getChannelParentImageUrl() {
		return channelParentImageUrl;
	}

	public void setChannelParentImageUrl(String channelParentImageUrl) {
		this.channelParentImageUrl = channelParentImageUrl;
	}

	@Override
	public int compareTo(Message another) {
		// Dated items go before undated ones and newer before older, because another's date is
		// compared with this one, the reverse of Date order: this at time 100 and another at 200
		// give a positive result, so this sorts after.
		if (another.date == null) {
			return (this.date == null) ? 0 : -1;
		}
		if (this.date == null) {
			return 1;
		}
		return another.date.compareTo(this.date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Title, description, date and channel image go in a Bundle under the Constants keys; link,
	 * head and category follow as plain strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle b = new Bundle();
		b.putString(Constants.KEY_MESSAGE_TITLE, this.title);
		b.putString(Constants.KEY_MESSAGE_DESCRIPTION, this.description);
		b.putString(Constants.KEY_MESSAGE_CHANNEL_IMAGE, this.channelParentImageUrl);
		// The date is optional: with no date the key is left out, and the reader tests for the key
		// instead of a sentinel value.
		if (this.date != null) {
			b.putLong(Constants.KEY_MESSAGE_DATE, this.date.getTime());
		}
		dest.writeBundle(b);
		// writeString takes null, so a missing link comes back as null.
		dest.writeString((this.link != null) ? this.link.toString() : null);
		dest.writeString(this.head);
		dest.writeString(this.category);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Creator<Message>() {
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	private Message(Parcel in) {
		this();
		// Fields come back in exactly the order writeToParcel wrote them; changing the order on
		// one side only corrupts every field after it.
		Bundle b = in.readBundle(Message.class.getClassLoader());
		this.title = b.getString(Constants.KEY_MESSAGE_TITLE);
		this.description = b.getString(Constants.KEY_MESSAGE_DESCRIPTION);
		this.channelParentImageUrl = b.getString(Constants.KEY_MESSAGE_CHANNEL_IMAGE);
		if (b.containsKey(Constants.KEY_MESSAGE_DATE)) {
			this.date = new Date(b.getLong(Constants.KEY_MESSAGE_DATE));
		}
		String l = in.readString();
		if (l != null) {
			// Goes through setLink so the text written by toString is parsed back into a URL.
			setLink(l);
		}
		this.head = in.readString();
		this.category = in.readString();
	}
}
