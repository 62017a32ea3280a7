/*
 * Starts the game as a MIDlet and also chooses the computer player's shot. startApp builds the
 * MainGameCanvas once and labels its version from the MIDlet-Version property. It then queues run,
 * which calls waitFrame and requeues itself through callSerially until running is cleared.
 * pickTarget reads and writes scan fields on the canvas and static aim fields on MainGameCanvas,
 * tries up to four kinds of shot in turn, and ends by setting heading, power and launchFlag.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Pool extends MIDlet implements Runnable, CommandListener, GameConstants
{
	public static MainGameCanvas state=null;
	public static boolean running=false;
	public static Display display;
	public static MIDlet midlet;

	public Pool() {		
	   midlet=Pool.this;
	   display=Display.getDisplay(this);
	}

	protected final void startApp() throws MIDletStateChangeException {
		// Only the first start creates the canvas and the frame loop; a later start after a pause
		// just shows the canvas again.
		if(state==null)
		{
			state = new MainGameCanvas();
			state.checkDemo();
			if(MainGameCanvas.demoMode==true)
			{
				 state.versionString=getAppProperty("MIDlet-Version")+" DEMO";
			}
			else
			{
				 state.versionString=getAppProperty("MIDlet-Version");
			}
			display.setCurrent(state);
			running=true;
			Display.getDisplay(this).callSerially(this);
		} else {
			display.setCurrent(state);
		}
	}
	
	/**
	 * Each frame is one serial call, so frames run one after another on the event thread; clearing
	 * running ends the app after the current frame.
	 */
	public final void run() {
		state.waitFrame();
		if(running)
			Display.getDisplay(this).callSerially(this);
		else
			notifyDestroyed();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		state.releaseResources();
	}

	public final void commandAction(Command cmd, Displayable disp) {
	}

	/**
	 * Candidates are balls scanFrom up to scanTo-1 against 6 pockets, with data for each pair at
	 * ball*6+pocket. scanBest 0 means nothing is picked yet, so ball 0, from whose position every
	 * distance is measured, is never a target. Positions and distances are shifted right by 16 to
	 * get whole units, and angles wrap at 3600.
	 */
	public static void pickTarget(MainGameCanvas mainGame) 
	{
		int tscore, m;
		m=0;
		mainGame.scanBest=0;
		mainGame.scanBestPocket=0;
		int score=10000;
		for(mainGame.scanIndex=mainGame.scanFrom;mainGame.scanIndex<mainGame.scanTo;mainGame.scanIndex++)
		{
			for(mainGame.scanSlot=0;mainGame.scanSlot<6;mainGame.scanSlot++)
			{
				if((mainGame.pocketShotOk[mainGame.scanIndex*6+mainGame.scanSlot]>0)&&
					(mainGame.cueSpotOk[mainGame.scanIndex*6+mainGame.scanSlot]>0))
				{
					// Score: distance from ball 0 to the target plus target to pocket aim point,
					// capped at 600, plus a sixth of the pocket angle error; 300 of travel with an
					// error of 60 scores 310. The lowest score wins, and on a tie the first one
					// found stays.
					tscore=MainGameCanvas.distance(MainGameCanvas.positionXArr[0],MainGameCanvas.positionYArr[0],MainGameCanvas.positionXArr[mainGame.scanIndex],MainGameCanvas.positionYArr[mainGame.scanIndex])+MainGameCanvas.distance(MainGameCanvas.positionXArr[mainGame.scanIndex],MainGameCanvas.positionYArr[mainGame.scanIndex],POCKET_AIM_X[mainGame.scanSlot],POCKET_AIM_Y[mainGame.scanSlot]);
					tscore=tscore>>16;
					if(tscore>600)
					{
						tscore=600;
					}
					tscore+=mainGame.pocketAngleError[mainGame.scanIndex*6+mainGame.scanSlot]/6;
				
					if(mainGame.scanBest==0)
					{
						score=tscore;
						mainGame.scanBest=mainGame.scanIndex;
						mainGame.scanBestPocket=mainGame.scanSlot;
					}
					else if(score>tscore)
					{
						//slots 4 and 5 are only taken when both balls lie at least 60 to the matching side of them
						if((mainGame.scanSlot!=4)||((MainGameCanvas.positionXArr[0]>>16<=POCKET_AIM_X[4]-60)&&(MainGameCanvas.positionXArr[mainGame.scanIndex]>>16<=POCKET_AIM_X[4]-60)))
						{
							if((mainGame.scanSlot!=5)||((MainGameCanvas.positionXArr[0]>>16>=POCKET_AIM_X[5]+60)&&(MainGameCanvas.positionXArr[mainGame.scanIndex]>>16>=POCKET_AIM_X[5]+60)))
							{
								score=tscore;
								mainGame.scanBest=mainGame.scanIndex;
								mainGame.scanBestPocket=mainGame.scanSlot;
							}
						}
					}
				}
			}
		}
		if(mainGame.scanBest==0)
		{
			//criteria 2
			m=1;
			for(mainGame.scanIndex=mainGame.scanFrom;mainGame.scanIndex<mainGame.scanTo;mainGame.scanIndex++)
			{
				for(mainGame.scanSlot=0;mainGame.scanSlot<6;mainGame.scanSlot++)
				{
					if((mainGame.pocketShotOk[mainGame.scanIndex*6+mainGame.scanSlot]==0)&&
						(mainGame.cueSpotOk[mainGame.scanIndex*6+mainGame.scanSlot]>0))
					{
						tscore=MainGameCanvas.distance(MainGameCanvas.positionXArr[0],MainGameCanvas.positionYArr[0],MainGameCanvas.positionXArr[mainGame.scanIndex],MainGameCanvas.positionYArr[mainGame.scanIndex]);
						tscore=tscore>>16;
						if(mainGame.scanBest==0)
						{
							score=tscore;
							mainGame.scanBest=mainGame.scanIndex;
							mainGame.scanBestPocket=mainGame.scanSlot;
						}
						else if(score>tscore)
						{
							score=tscore;
							mainGame.scanBest=mainGame.scanIndex;
							mainGame.scanBestPocket=mainGame.scanSlot;
						}
					}
				}
			}
		}
		if(mainGame.scanBest==0)
		{
			// Third tier: aims straight at the nearest ball still in play that canHit reaches,
			// skipping it when another live ball that canHit reaches at that bearing lies closer.
			score=10000;
			for(mainGame.scanIndex=mainGame.scanFrom;mainGame.scanIndex<mainGame.scanTo;mainGame.scanIndex++)
			{
				if(MainGameCanvas.ballOutArr[mainGame.scanIndex]<=0)
				{
					int cf=mainGame.bearingTenths(MainGameCanvas.positionXArr[0],MainGameCanvas.positionYArr[0],MainGameCanvas.positionXArr[mainGame.scanIndex],MainGameCanvas.positionYArr[mainGame.scanIndex])-900;
					if(cf<0)
					{
						cf+=3600;
					}
					
					boolean gc=false;
					int tscore2;
					int dista=MainGameCanvas.distance(MainGameCanvas.positionXArr[0],MainGameCanvas.positionYArr[0],MainGameCanvas.positionXArr[mainGame.scanIndex],MainGameCanvas.positionYArr[mainGame.scanIndex]);
					for(int cd=1;cd<mainGame.ballCount;cd++)
					{
						if((MainGameCanvas.ballOutArr[cd]==0)&&(cd!=mainGame.scanIndex))
						{
							if(mainGame.canHit(0,cd,26,cf))
							{
								tscore2=MainGameCanvas.distance(MainGameCanvas.positionXArr[0],MainGameCanvas.positionYArr[0],MainGameCanvas.positionXArr[cd],MainGameCanvas.positionYArr[cd]);
								if(tscore2<dista)
								{
									gc=true;
									// Ends the loop early once one blocking ball is found.
									cd=mainGame.ballCount+100;
								}
							}
						}
					}
					
					if((gc==false)&&(mainGame.canHit(0,mainGame.scanIndex,26,cf)))
					{
						tscore=dista;
						tscore=tscore>>16;
						
						if(tscore<score)
						{
							score=tscore;
							mainGame.scanBest=mainGame.scanIndex;
						}
					}
				}
			}
			if(mainGame.scanBest!=0)
			{
				// This shot returns here at power -70 with no pocket, leaving aiPotAngle as it
				// was.
				MainGameCanvas.aiAimAngle=mainGame.bearingTenths(MainGameCanvas.positionXArr[0],MainGameCanvas.positionYArr[0],MainGameCanvas.positionXArr[mainGame.scanBest],MainGameCanvas.positionYArr[mainGame.scanBest]);
				mainGame.aiTargetBall=0;
				MainGameCanvas.heading[0]=MainGameCanvas.aiAimAngle;
				MainGameCanvas.powerLevel=-70;
				MainGameCanvas.launchFlag=1;
				return;
		    }
		}
		
		if(mainGame.scanBest==0)
		{
			// Last resort: whatever angle findClearAngle gives, at power -70 with spin 50.
			MainGameCanvas.aiAimAngle=mainGame.findClearAngle(mainGame.scanFrom,mainGame.scanTo);
			mainGame.aiTargetBall=0;
			MainGameCanvas.heading[0]=MainGameCanvas.aiAimAngle;
			MainGameCanvas.spinPower=50;
			MainGameCanvas.powerLevel=-70;
			MainGameCanvas.launchFlag=1;
			return;
		}
		
		if(mainGame.scanBest>0)
		{
			// Small pocket angle errors get spin 7; otherwise spin keeps its current value.
			if(mainGame.pocketAngleError[mainGame.scanBest*6+mainGame.scanBestPocket]<10)
				MainGameCanvas.spinPower=7;
			MainGameCanvas.aiAimAngle=mainGame.pocketBearing[mainGame.scanBest*6+mainGame.scanBestPocket];
			MainGameCanvas.heading[0]=MainGameCanvas.aiAimAngle;
			if(m>0)
				mainGame.aiTargetBall=0;
			else
				mainGame.aiTargetBall=mainGame.scanBest;
			// aiPotAngle is the ball-to-pocket bearing turned back by 900 and wrapped into
			// 0..3599.
			mainGame.aiPotAngle=mainGame.bearingTenths(MainGameCanvas.positionXArr[mainGame.scanBest],MainGameCanvas.positionYArr[mainGame.scanBest],POCKET_AIM_X[mainGame.scanBestPocket],POCKET_AIM_Y[mainGame.scanBestPocket])-900;
			if(mainGame.aiPotAngle<0)
			{
				mainGame.aiPotAngle+=3600;
			}
			
			if((m>0)&&((mainGame.scanFrom!=8)||(mainGame.scanTo!=9)))
			{
				MainGameCanvas.spinPower=50;
				MainGameCanvas.powerLevel=-70;
			}
			else
			{
				// Power follows the score: a score of 240 gives -30, or -44 once spin is set, and
				// the result is then held between -70 and -20.
				MainGameCanvas.powerLevel=-(score/8);
			}
			
			if(MainGameCanvas.spinPower>0)
			{
				MainGameCanvas.powerLevel-=14;
			}
			
			if(MainGameCanvas.powerLevel<-70)
			{
				MainGameCanvas.powerLevel=-70;
			}
			
			if(MainGameCanvas.powerLevel>-20)
			{
				MainGameCanvas.powerLevel=-20;
			}
			MainGameCanvas.launchFlag=1;
			
			if(score>600)
			{
				score=600;
			}

			// danger grows with distance and shrinks with difficulty: a capped score of 600 at
			// difficulty 1 gives 12/2 = 6.
			int danger = score / 50;
			danger /= (MainGameCanvas.difficulty + 1);

			// offset the target ball angle written above
			// to add margin of error
			if (MainGameCanvas.difficulty < 3)
			{
				
				// The angle is shifted down by offsetTable[difficulty] and by danger, and shifted
				// back up by two randomInt draws over twice each amount; difficulty 3 and above
				// keeps the exact angle.
				mainGame.aiPotAngle = mainGame.aiPotAngle -offsetTable[MainGameCanvas.difficulty] +
										mainGame.randomInt(offsetTable[MainGameCanvas.difficulty] * 2) - danger + 
										mainGame.randomInt(danger * 2);
				if(mainGame.aiPotAngle>=3600)
					mainGame.aiPotAngle-=3600;
				if(mainGame.aiPotAngle<0)
					mainGame.aiPotAngle+=3600;
				MainGameCanvas.heading[0] = MainGameCanvas.aiAimAngle;
			}
			
			return;
		}
	}
	
}
