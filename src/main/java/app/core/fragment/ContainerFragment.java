package app.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

/**
 * A fragment that only holds child fragments in its frame; children inside it leave the toolbar
 * to it.
 */
public class ContainerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_host, container, false);
	}
}
