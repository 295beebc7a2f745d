# Phases in use, read by seis.PhaseList through io.CommentReader ('#' lines and blank lines are skipped).
# Line 1: P phases, line 2: S phases, line 3: amplitude phases.
Pg Pn Pb P
Sg Sn Sb S
AML AMB AMS
