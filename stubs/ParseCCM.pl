#!/usr/bin/env perl
# Stand-in for ParseCCM.pl, the CCM parser that RunParser launches from the PATH (through
# PerlExec) with four or five arguments. It records the call: appends its arguments, as one
# line separated by spaces, to ParseCCM.log in the working folder.
use strict;
open(my $log, '>>', 'ParseCCM.log') or die "ParseCCM.pl: cannot open ParseCCM.log: $!\n";
print $log join(' ', @ARGV), "\n";
close($log) or die "ParseCCM.pl: cannot write ParseCCM.log: $!\n";
