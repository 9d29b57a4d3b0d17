/*
 * Carries an audio source for playback: a change flag, a source type, a path and a volume.
 * checkParam collects every failure into one RetrunData, with code 0 on success or code 1 with the
 * joined messages.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class AudioBase {
	
	/** 是否变更标识，字节(0：不变更， 1：变更)  0不填写*/
	private Integer audit;

	/** 音频类型,字节(0:音频文件，1:在线音频)*/
	private Integer audioType;

	/**  音频文件路径*/
	private String audioPath;

	/** 音量大小,字节     取值范围：0-100*/
	private Integer volume;

	public AudioBase(int audit,int audioType,String audioPath,int volume){
		this.audit = audit;
		this.audioType = audioType;
		this.audioPath = audioPath;
		this.volume = volume;
	}
	
	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		// The change flag is optional; if given it must be 0 or 1.
		if(audit!=null){
			if(audit<0 || audit>1){
				errorMes += "是否审计，取值范围：0 或 1；";
			}
		}
		
		// The path and volume are only checked once audioType is set, so with audioType null a
		// missing path or volume passes. Given a type, the path must be non-empty and volume is
		// required in 0 to 100, so volume 101 or null fails.
		if(audioType!=null){
			if(audioType<0 || audioType>1){
				errorMes += "音频类型，取值范围：0 - 2；";
			}
			
			if(audioPath==null || audioPath.length()==0){
				errorMes += "音频文件路径必填；";
			}
			
			if(volume!=null){
				if(volume<0 || volume>100){
					errorMes += "音量大小 取值范围：0 - 100；";
				}
			}else{
				errorMes += "音量大小必填且取值范围：0 - 100；";
			}
		}
		
		if(errorMes!=null && errorMes.length()!=0){
			rd.setMessage(errorMes);
		}else{
			rd.setCode(0);
		}
		return rd;
	}
	
	public Integer getAudit() {
		return audit;
	}

	public void setAudit(Integer audit) {
		this.audit = audit;
	}

	public Integer getAudioType() {
		return audioType;
	}

	public void setAudioType(Integer audioType) {
		this.audioType = audioType;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public Integer getVolume() {
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}
}
