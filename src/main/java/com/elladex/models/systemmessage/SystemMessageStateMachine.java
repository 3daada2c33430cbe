/*
 * Cycles a three-step lock state, starting at UNLOCKED: each onNextState call moves UNLOCKED to
 * LOCKED_LOCALLY, then to LOCKED_ON_SERVER, then back to UNLOCKED.
 */
package com.elladex.models.systemmessage;

public class SystemMessageStateMachine {

    private enum State {

        UNLOCKED {
            @Override
            State onNextState() {
                return LOCKED_LOCALLY;
            }
        },

        LOCKED_LOCALLY {
            @Override
            State onNextState() {
                return LOCKED_ON_SERVER;
            }
        },

        LOCKED_ON_SERVER {
            @Override
            State onNextState() {
                return UNLOCKED;
            }
        };

        /**
         * Each constant returns its own successor, so the cycle order lives in the enum rather
         * than in a switch.
         */
        abstract State onNextState();
    }

    private State mCurrentState = State.UNLOCKED;

    public State getCurrentState() {
        return mCurrentState;
    }

    public void onNextState() {
        mCurrentState = mCurrentState.onNextState();
    }

    public boolean isUnlockedState() {
        return mCurrentState.equals(State.UNLOCKED);
    }
}
