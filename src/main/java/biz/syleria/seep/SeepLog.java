/*
 * Holds a log text and its creation time as a long, both set by the constructor and read through
 * getters.
 */
package biz.syleria.seep;

////Log entry with its creation time
class SeepLog {
	private String value;
	private long createTime;
	
	SeepLog(String value, long createTime){
		this.value = value;
		this.createTime = createTime;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public long getCreateTime()
	{
		return createTime;
	}
}
