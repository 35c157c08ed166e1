/*
 * Holds one advertisement's text, its image and link URLs, and a drawable resource id for the
 * small icon. AdReceive fills it from the first adList entry and AdNotification reads it to build
 * the notification.
 */
package co.kr.meltania.pull;

public class AdJsonBean
{
	public String title = "";
	public String description = "";
	public String imageUrl = "";
	public String linkUrl = "";
	public String iconUrl = "";
	/**
	 * Resource id that AdNotification passes to setSmallIcon; it defaults to 0, while the string
	 * fields start empty rather than null.
	 */
	public int userIcon;
		
	public int getUserIcon()
	{
		return userIcon;
	}
	public void setUserIcon(int userIcon)
	{
		this.userIcon = userIcon;
	}
	public String getTitle() 
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getImageUrl() 
	{
		return imageUrl;
	}
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	public String getLinkUrl()
	{
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl)
	{
		this.linkUrl = linkUrl;
	}
	public String getIconUrl()
	{
		return iconUrl;
	}
	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}	
}
