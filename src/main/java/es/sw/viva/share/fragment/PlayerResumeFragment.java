/*
 * Shows a small summary of the current player: artist, song title, and a play or pause icon.
 * onCreateView reads the shared MediaPlayerBean from the application object. It returns no view
 * when no player activity is registered or the current song counts as empty. Otherwise buildView
 * finds the current track through the bean's selected parent and child indexes.
 */
package es.sw.viva.share.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.sw.viva.share.BaseDiscograhyPlayerActivity;
import es.sw.viva.share.R;
import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.bean.MediaPlayerBean;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.util.Utilities;

import org.apache.commons.lang3.StringUtils;

public class PlayerResumeFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		MediaPlayerBean player = ((VivaMusicShareApp) getActivity().getApplicationContext()).getMediaPlayerBean();
		Song song = ((VivaMusicShareApp) getActivity().getApplicationContext()).getMediaPlayerBean().getSong();
		// song must be non-null. equals compares only ids, so any song with id 0 matches new
		// Song() and the fragment gets a null view.
		if(((VivaMusicShareApp) getActivity().getApplicationContext()).getMediaPlayerActivity()!= null && !song.equals(new Song())){
			view = inflater.inflate(R.layout.player_resume, container, false);
			view = buildView(view, player);
		}
		return view;
	}

	private View buildView(View v, MediaPlayerBean player) {
		// selectedParent indexes dList and selectedChild indexes that entry's album tracks, so
		// both must be in range.
		String artist = player.getdList().get(player.getSelectedParent()).getArtist();
		Song s = Utilities.toSong(player.getdList().get(player.getSelectedParent()).getAlbum().getTracks().get(player.getSelectedChild()));
		TextView artistView = (TextView) v.findViewById(R.id.player_resume_artist);
		// A blank artist leaves the artist view at whatever visibility the layout gives it.
		if(StringUtils.isNotBlank(artist)){
			artistView.setText(artist);
			artistView.setVisibility(View.VISIBLE);
		}
		TextView tv = (TextView) v.findViewById(R.id.player_resume_song);
		tv.setText(s.getTitle());
		tv.setVisibility(View.VISIBLE);
		ImageView iv = (ImageView) v.findViewById(R.id.songs_ctrl_playback_play_pause);
		// The status comes from this separate lookup with the same indexes, not from the Song
		// built above for the title.
		Song songWithStatus = Utilities.getSong(getActivity(), player.getdList(), player.getSelectedParent(), player.getSelectedChild());
		BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp) getActivity().getApplicationContext()).getMediaPlayerActivity();
		// The pause icon appears only when a player activity exists and the status is STARTED (1).
		// For example, PAUSED (2) or STOPPED (0) show the play icon.
		if(playerA == null || songWithStatus.getStatus() != Song.STATUS_STARTED){
			iv.setImageResource(R.drawable.songs_ctrl_playback_play);
		}else{
			iv.setImageResource(R.drawable.songs_ctrl_playback_pause);
		}
		iv.setVisibility(View.VISIBLE);
		
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	 @Override
     public void onDetach() {
             super.onDetach();
             
     }

}
