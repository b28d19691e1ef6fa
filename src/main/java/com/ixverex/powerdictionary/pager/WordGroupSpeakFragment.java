/*
 * Reads the words of one word group aloud through the activity's TextToSpeech engine, one at a
 * time with a speed-dependent gap, and shows each word as it finishes. Start launches a background
 * Task through play(). Pause and stop set flags that the Task checks after each wait, and both
 * also stop the engine. The utterance callback records the last finished word, which a later
 * resume uses to continue, and it replays the group when the last word ends with repeat checked.
 * setWordGroup has to be called before the view is created, and the activity has to implement
 * ISpeakProvider.
 */
package com.ixverex.powerdictionary.pager;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixverex.powerdictionary.ISpeakProvider;
import com.ixverex.powerdictionary.R;
import com.ixverex.powerdictionary.model.WordGroup;
import com.ixverex.powerdictionary.model.WordGroupDetail;

import java.util.HashMap;

public class WordGroupSpeakFragment extends SherlockFragment implements IWordGroup{
	private WordGroup wordGroup=null;

	private ISpeakProvider speakProvider;

	private int waitingTime = 4000;

	private TextView textVocabulary;

	private TextView groupNameTextView;
	
	int progressChanged = 50;
	
	private boolean isStop = false;

	private boolean isPause = false;

	private boolean isPlaying= false;

	private String finalWord = null;

	private String currentWord = null;

	/**
	 * The thread of the latest play(); an older one that wakes up after a pause or stop ends.
	 */
	private volatile Thread playing;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_word_group_speak, container, false);
		SeekBar seekBarSpeed=(SeekBar) v.findViewById(R.id.seekBarSpeed);
		final CheckBox repeatCheckBox=(CheckBox) v.findViewById(R.id.repeatCheckBox);
		groupNameTextView=(TextView) v.findViewById(R.id.textGroupName);
		textVocabulary=(TextView) v.findViewById(R.id.textVoca);
		final ImageView startButton = (ImageView) v.findViewById(R.id.startButton);
		final ImageView stopButton = (ImageView) v.findViewById(R.id.stopButton);
		
		
		if (wordGroup != null){
			String title=wordGroup.getTitle();
			// Only the first letter is upper-cased, so "verbs" becomes "Verbs".
			title=title.substring(0, 1).toUpperCase() + title.substring(1);
			groupNameTextView.setText(title);
		}
		repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		if (this.getActivity() instanceof ISpeakProvider){
			speakProvider= (ISpeakProvider)getActivity();
		}
		

		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!isPlaying){
					isPlaying=true;
					isStop =false;
					play();
					startButton.setImageResource(R.drawable.pause);
				}else{
					// pause: resume later from the last spoken word
					isPlaying=false;
					isPause=true;
					// isStop makes the running Task return after its current wait, and isPause
					// tells the next Task to skip forward to currentWord.
					isStop=true;
					speakProvider.getmTts().stop();
					startButton.setImageResource(R.drawable.start);
				}
			}
			
		});
		
		stopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isStop = true;
				isPause = false;
				startButton.setImageResource(R.drawable.start);
				isPlaying=false;
				// Stop clears isPause, so the next start begins at the first word, which is shown
				// here.
				if  (wordGroup.getWords().size() > 0)
					textVocabulary.setText(wordGroup.getWords().get(0).getWord());
				speakProvider.getmTts().stop();
				
			}
			
		});
		
		
		speakProvider.getmTts().setOnUtteranceCompletedListener(
				new TextToSpeech.OnUtteranceCompletedListener() {

					@Override
					public void onUtteranceCompleted(final String utteranceId) {
						// The utterance id is the word itself, as set in Task, so currentWord
						// holds the last word that finished speaking.
						currentWord = utteranceId;
						if (WordGroupSpeakFragment.this != null){
							if (WordGroupSpeakFragment.this.getActivity() != null){
								// The callback does not arrive on the UI thread, so the label
								// update is posted there.
								WordGroupSpeakFragment.this.getActivity()
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												textVocabulary
														.setText(utteranceId);
											}
										});
								// finalWord is compared by text, so with repeat checked any
								// finished utterance equal to the last word's text restarts
								// playback from the top.
								if (finalWord != null && finalWord.equals(utteranceId)){
									if (repeatCheckBox.isChecked()){
										play();
									}
								}
							}
						}
					}
				});
		
		seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Toast.makeText(getView().getContext(), "seek bar progress:"+progressChanged, 
                        Toast.LENGTH_SHORT).show();
            }
             
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
             
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
                // The clamp caps the gap at 4000 ms, since 4000 / (0.1 × 10) = 4000, while the
                // default of 50 gives 800 ms.
                if(progressChanged<10)progressChanged=10;
            }
        });
		
		
		return v;
	}
	
	private void play() {
		// Each call replaces playing, so an older Task that wakes from its sleep sees that it is
		// no longer current and returns.
		playing=new Thread(new Task());
		playing.start();
	}
	
	class Task implements Runnable{

		@Override
		public void run() {
			for (int i=0; i < wordGroup.getWords().size(); i++ ){
				// after a pause, skip ahead to the word that was last spoken
				if (isPause){
					// with no word spoken yet, it starts from the first
					if (currentWord == null || wordGroup.getWords().get(i).getWord().equals(currentWord)){
						isPause = false;
					}else{
						continue;
					}	
				}
				// The first word has no delay; each later word waits this long on the thread and
				// is also preceded by a queued silence of the same length.
				long time=(long)(waitingTime/(0.1 * progressChanged));
				if (i>0){
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					time=0;
				}
				// This check comes after the sleep, so a pause, a stop, a newer play() or a
				// shortened word list during the wait ends this run before anything is queued.
				if(isStop|| playing != Thread.currentThread() || wordGroup.getWords().size()<=i){
						return;
				}
				String word = wordGroup.getWords().get(i).getWord();
				speakProvider.getmTts().playSilence(time, TextToSpeech.QUEUE_ADD, null);
				HashMap<String, String> params = new HashMap<String,String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, word);
				speakProvider.getmTts()
				.speak(
						word,
						TextToSpeech.QUEUE_ADD,
						params);
				
				// finalWord is set only when the last index is queued, which is what lets the
				// completion callback detect the end.
				if (i==wordGroup.getWords().size()-1){
					finalWord = word;
				}
				
			}
		}
		
	}

	public void setWordGroup(WordGroup wordGroup) {
		this.wordGroup = wordGroup;
	}

}
